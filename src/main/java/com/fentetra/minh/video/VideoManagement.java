/*
 * Lists the device's videos in a grid, lets the user select them, and deletes the selected files.
 * onCreate starts LoadVideosTask, which fetches the list through MediaUtils.getVideos and builds a
 * VideoAdapter over it. The task then attaches the adapter and sums the sizes once loading ends.
 * Taps in the adapter arrive as a local "CountDelete" broadcast that enables or disables the
 * floating delete button, while the menu item selects or clears every item. Deleting removes the
 * files and asks the media scanner to rescan their paths. It then reports the new total size and
 * count through a local "changeVideo" broadcast.
 */
package com.fentetra.minh.video;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;
import com.fentetra.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoManagement extends AppCompatActivity {


    VideoAdapter videoAdapter;
    ArrayList<VideoItem> videoList;
    GridView videoGrid;
    /**
     * Running sum of the listed videos' sizes; set in onPostExecute, reduced by each successful
     * delete, and formatted into the changeVideo broadcast.
     */
    long totalSize;
    Toolbar toolbar;
    int selectedCount = 0;
    /**
     * Counts presses of the select-all menu item; its parity decides between select and clear, and
     * both back paths reset it to 0 so the next press selects again.
     */
    int selectAllClicks = 0;
    /**
     * Runs after each tap in the adapter; with no selected item the button gets a gray tint and is
     * disabled, otherwise it gets the video toolbar color and a fresh delete listener.
     */
    BroadcastReceiver deleteCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (countSelected(videoList) == 0) {
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.toolbar_video)));
                deleteButton.setEnabled(true);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Walks from the end so that removing index i does not shift entries not
                        // yet visited: with three items where 0 and 2 are selected, i=2 is
                        // removed, i=1 is skipped and i=0 is removed, leaving one.
                        for (int i = videoList.size() - 1; i >= 0; i--) {
                            if (videoList.get(i).getSelected() == 1) {
                                File fileVideo = new File(videoList.get(i).getPath());
                                File fileThumbnail = new File(MediaUtils.stripFileScheme(videoList.get(i).getThumbnailUri()));

                                // Only the video's delete result is checked; an item whose video
                                // file is not deleted stays in the list, still selected.
                                boolean video = fileVideo.delete();
                                fileThumbnail.delete();
                                if (video) {
                                    // Asks the media scanner to rescan both paths so its index
                                    // reflects the removed files.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(videoList.get(i).getPath()))));
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(MediaUtils.stripFileScheme(videoList.get(i).getThumbnailUri())))));
                                    // The size is subtracted before remove runs, while index i
                                    // still points at this item.
                                    totalSize = totalSize - videoList.get(i).getSize();
                                    videoList.remove(i);
                                    videoAdapter.notifyDataSetChanged();
                                }

                            }
                        }

                        // Sent after the loop with the formatted remaining size and the number of
                        // items left.
                        Intent intent = new Intent("changeVideo");
                        intent.putExtra("sizeVideo", SizeFormatter.formatSize(totalSize));
                        intent.putExtra("count", videoList.size());
                        LocalBroadcastManager.getInstance(VideoManagement.this).sendBroadcast(intent);
                    }
                });
            }
        }
    };
    private ProgressDialog progressDialog;
    FloatingActionButton deleteButton;
    TextView selectAllText;


    /**
     * Counts items whose flag is exactly 1; an empty list gives 0.
     */
    public int countSelected(ArrayList<VideoItem> arr) {
        int countItem = 0;
        for (int i = 0; i < arr.size(); i++) {
            if (arr.get(i).getSelected() == 1) {
                countItem++;
            }
        }
        return countItem;
    }

    @Override
    public void onBackPressed() {
        // With no list yet, or when countUnselectedVideos equals the list size, back leaves as
        // usual; otherwise the press only clears every selection, disables the button and resets
        // selectAllClicks.
        if (videoList == null || MediaUtils.countUnselectedVideos(videoList) == videoList.size()) {
            super.onBackPressed();
        } else {
            for (int i = 0; i < videoList.size(); i++) {
                videoList.get(i).setSelected(0);
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                deleteButton.setEnabled(false);
            }
            selectAllClicks = 0;
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the video query off the UI thread; onPreExecute and onPostExecute run on the UI thread
     * around it, so the dialog shows before loading and the adapter is attached only after
     * videoList is set.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        protected Void doInBackground(Void... arg0) {
            videoGrid = (GridView) findViewById(R.id.gridView);
            videoList = MediaUtils.getVideos(VideoManagement.this);
            videoAdapter = new VideoAdapter(VideoManagement.this, R.layout.video_row, videoList);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            videoGrid.setAdapter(videoAdapter);
            // Summed into a long, so many int sizes do not overflow the total: sizes 1500, 2500
            // and 1000 give 5000.
            totalSize = 0;
            for (int i = 0; i < videoList.size(); i++) {
                totalSize = totalSize+videoList.get(i).getSize();
            }
            // Counts items already flagged at load, adding to selectedCount without resetting it;
            // each VideoItem starts at 0.
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).getSelected() == 1) {
                    selectedCount++;
                }
            }


        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the window draws its own status bar background, so the video
        // status color can be applied.
        if (AppUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_video));
        }
        progressDialog = new ProgressDialog(this);
        setContentView(R.layout.video_management);
        // The task runs asynchronously, so videoList and videoAdapter stay null until
        // onPostExecute; the back handlers test videoList for null before using it.
        new LoadVideosTask().execute();

        deleteButton = (FloatingActionButton) findViewById(R.id.fab);
        // Starts the delete button gray and disabled while the selected count is zero.
        if (selectedCount == 0) {
            deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
            deleteButton.setEnabled(false);
        }


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Video");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The up arrow follows the same rule as onBackPressed: it finishes when nothing is
        // selected, and otherwise it clears the selection first.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoList == null || MediaUtils.countUnselectedVideos(videoList) == videoList.size()) {
                    VideoManagement.this.finish();
                } else {
                    for (int i = 0; i < videoList.size(); i++) {
                        videoList.get(i).setSelected(0);
                        deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                        deleteButton.setEnabled(false);
                    }
                    selectAllClicks = 0;
                    videoAdapter.notifyDataSetChanged();
                }

            }
        });


        // Registered with the same local broadcast manager the adapter sends "CountDelete"
        // through; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteCountReceiver, new IntentFilter("CountDelete"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteCountReceiver);
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Finds the view carrying the menu item's id and treats it as a TextView so its label and
        // color can change.
        selectAllText = (TextView) findViewById(R.id.action_settings);
        // Press is ignored until loading has produced videoList; before that it falls through to
        // the superclass.
        if (id == R.id.action_settings && videoList != null) {
            selectAllClicks++;
            // Odd clicks select every video, even clicks clear the selection.
            if (selectAllClicks % 2 != 0) {
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.get(i).setSelected(1);
                }
                videoAdapter.notifyDataSetChanged();
                // Label and color switch to the state shown while everything is selected; the else
                // branch restores the other label and white text.
                selectAllText.setText("B\u1ecf ch\u1ecdn t\u1ea5t c\u1ea3");
                selectAllText.setTextColor(Color.parseColor("#3F51B5"));

                deleteButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.toolbar_video)));
                deleteButton.setEnabled(true);

                // Same delete routine as the receiver's listener: reverse walk, delete, rescan,
                // subtract size, remove, then broadcast changeVideo.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        for (int i = videoList.size() - 1; i >= 0; i--) {
                            if (videoList.get(i).getSelected() == 1) {
                                File fileVideo = new File(videoList.get(i).getPath());
                                File fileThumbnail = new File(MediaUtils.stripFileScheme(videoList.get(i).getThumbnailUri()));

                                boolean video = fileVideo.delete();
                                fileThumbnail.delete();
                                if (video) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(videoList.get(i).getPath()))));
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(MediaUtils.stripFileScheme(videoList.get(i).getThumbnailUri())))));
                                    totalSize = totalSize - videoList.get(i).getSize();
                                    videoList.remove(i);
                                    videoAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        Intent intent = new Intent("changeVideo");
                        intent.putExtra("sizeVideo", SizeFormatter.formatSize(totalSize));
                        intent.putExtra("count", videoList.size());
                        LocalBroadcastManager.getInstance(VideoManagement.this).sendBroadcast(intent);
                        }
                });
            } else {
                for (int i = 0; i < videoList.size(); i++) {
                    videoList.get(i).setSelected(0);
                }
                videoAdapter.notifyDataSetChanged();
                selectAllText.setText("Ch\u1ecdn t\u1ea5t c\u1ea3");
                selectAllText.setTextColor(Color.parseColor("#ffffff"));

                // Clearing every flag leaves nothing to delete, so the button returns to gray and
                // disabled.
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
                deleteButton.setEnabled(false);
            }
            // Returning true marks the select-all press as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);

    }


}
