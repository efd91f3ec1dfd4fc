/*
 * Lists music files, lets the user select them and deletes the selected files from storage.
 * Selection flags live on the Song objects shared with SongListAdapter. Each row tap sends a local
 * "CountDelete" broadcast, and deleteReceiver then enables the delete button and attaches the
 * delete action when at least one song is selected. A menu item toggles select-all, and Back or
 * the toolbar's up arrow clear any selection before they leave. After a delete, the list is
 * rebuilt from the remaining songs and a local "changeMusic" broadcast reports the new total size
 * and count.
 */
package com.fentetra.minh.music;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;
import com.fentetra.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicManagement extends AppCompatActivity {
    SongListAdapter adapter;
    ArrayList<Song> songs;
    ListView listView;
    /**
     * Counted only in onCreate; later checks go through countSelected instead.
     */
    int selectedCount;
    /**
     * Sum of all song sizes, lowered by each file actually deleted and sent out in "changeMusic".
     */
    long totalSize = 0;
    Toolbar toolbar;
    /**
     * Its parity drives the select-all item: an odd count means all were just selected, an even
     * count means all were just cleared. Clearing by Back or up resets it to 0, so the next tap
     * selects all.
     */
    int selectAllToggles = 0;
    TextView selectAllText;
    FloatingActionButton fab;
    /**
     * Built on each delete; it becomes both the new songs list and the new adapter's data.
     */
    ArrayList<Song> remainingSongs;

    /**
     * Counts selected flags directly; an empty list gives 0.
     */
    public int countSelected(ArrayList<Song> songs) {
        int count = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isSelected()) count++;
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        // Leaves only when nothing is selected; otherwise the press is used up clearing the
        // selection and disabling the delete button.
        if (MediaUtils.countUnselectedSongs(songs) == songs.size()) {
            super.onBackPressed();
        } else {
            for (int i = 0; i < songs.size(); i++) {
                songs.get(i).setSelected(false);
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                fab.setEnabled(false);
            }
            selectAllToggles = 0;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_management);

        if (AppUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_music));
        }

        listView = (ListView) findViewById(R.id.listView);
        songs = MediaUtils.getMusicItems(this);
        adapter = new SongListAdapter(this, R.layout.music_row, songs);
        listView.setAdapter(adapter);

        // Example: songs of sizes 3000 and 5000 give a total of 8000, the base that later
        // deletions subtract from.
        for (int i = 0; i < songs.size(); i++) {
            totalSize = totalSize + songs.get(i).getSize();
        }

        selectedCount = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isSelected()) selectedCount++;
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button has no click listener yet; one is attached only once a selection exists,
        // either by the receiver or by the select-all item.
        if (selectedCount == 0) {
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
            fab.setEnabled(false);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Âm nhạc");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same rule as onBackPressed: the up arrow finishes only when nothing is selected, and
        // otherwise clears the selection.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaUtils.countUnselectedSongs(songs) == songs.size()) {
                    finish();
                } else {
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setSelected(false);
                        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                        fab.setEnabled(false);
                    }
                    selectAllToggles = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Registered after fab and songs are set, since the receiver reads both.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("CountDelete"));

    }

    /**
     * Runs on every row tap. With no selection it disables the delete button; otherwise it enables
     * the button and replaces its click listener with the delete action.
     */
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (countSelected(songs) == 0) {
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                fab.setEnabled(false);
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.toolbar_music)));
                fab.setEnabled(true);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The delete pass: selected files that delete are dropped, announced to
                        // the media scanner and subtracted from totalSize. Failed deletions and
                        // unselected songs are copied into remainingSongs through the Song
                        // constructor, so every surviving song comes back unselected. Example:
                        // three songs with only the second selected and deleted leave the first
                        // and third.
                        remainingSongs = new ArrayList<>();
                        for (int i = 0; i < songs.size(); i++) {
                            if (songs.get(i).isSelected()) {
                                File file = new File(songs.get(i).getPath());
                                boolean deleted = file.delete();
                                if (deleted) {
                                    MusicManagement.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(songs.get(i).getPath()))));
                                    totalSize -= songs.get(i).getSize();
                                } else {
                                    remainingSongs.add(new Song(songs.get(i).getName(), songs.get(i).getDuration(), songs.get(i).getArtist(), songs.get(i).getSize(), songs.get(i).getPath()));
                                }
                            } else {
                                remainingSongs.add(new Song(songs.get(i).getName(), songs.get(i).getDuration(), songs.get(i).getArtist(), songs.get(i).getSize(), songs.get(i).getPath()));
                            }
                        }
                        // A new adapter is built over remainingSongs, and songs is then pointed at
                        // the same list so later row taps and counts act on what is shown.
                        adapter = new SongListAdapter(MusicManagement.this, R.layout.music_row, remainingSongs);
                        listView.setAdapter(adapter);
                        songs = remainingSongs;

                        // The size is sent already formatted, and the count as a string.
                        Intent newIntent = new Intent("changeMusic");
                        newIntent.putExtra("sizeMusic", SizeFormatter.formatSize(totalSize));
                        newIntent.putExtra("countMusic", "" + songs.size());
                        LocalBroadcastManager.getInstance(MusicManagement.this).sendBroadcast(newIntent);
                    }
                });
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver stops once the activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result = true;
        selectAllText = (TextView) findViewById(R.id.action_settings);
        if (id == R.id.action_settings) {
            // Example: the first tap makes it 1, which is odd, so all are selected; the second
            // makes it 2, which is even, so all are cleared.
            selectAllToggles++;
            if (selectAllToggles % 2 != 0) {
                for (int i = 0; i < songs.size(); i++) {
                    songs.get(i).setSelected(true);
                }
                adapter.notifyDataSetChanged();
                selectAllText.setText("Bỏ chọn tất cả");
                selectAllText.setTextColor(Color.parseColor("#FF670079"));
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.toolbar_music)));
                fab.setEnabled(true);
                // Attaches the same delete action the receiver uses, so select-all enables
                // deletion without waiting for a row tap.
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        remainingSongs = new ArrayList<>();
                        for (int i = 0; i < songs.size(); i++) {
                            if (songs.get(i).isSelected()) {
                                File file = new File(songs.get(i).getPath());
                                boolean deleted = file.delete();
                                if (deleted) {
                                    MusicManagement.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(songs.get(i).getPath()))));
                                    totalSize -= songs.get(i).getSize();
                                } else {
                                    remainingSongs.add(new Song(songs.get(i).getName(), songs.get(i).getDuration(), songs.get(i).getArtist(), songs.get(i).getSize(), songs.get(i).getPath()));
                                }
                            } else {
                                remainingSongs.add(new Song(songs.get(i).getName(), songs.get(i).getDuration(), songs.get(i).getArtist(), songs.get(i).getSize(), songs.get(i).getPath()));
                            }
                        }
                        adapter = new SongListAdapter(MusicManagement.this, R.layout.music_row, remainingSongs);
                        listView.setAdapter(adapter);
                        songs = remainingSongs;

                        Intent newIntent = new Intent("changeMusic");
                        newIntent.putExtra("sizeMusic", SizeFormatter.formatSize(totalSize));
                        newIntent.putExtra("countMusic", "" + songs.size());
                        LocalBroadcastManager.getInstance(MusicManagement.this).sendBroadcast(newIntent);
                    }
                });
            } else {
                // This branch clears the selections and disables the button but leaves the earlier
                // click listener in place; a disabled button does not fire it.
                for (int i = 0; i < songs.size(); i++) {
                    songs.get(i).setSelected(false);
                }
                adapter.notifyDataSetChanged();
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
                fab.setEnabled(false);
                selectAllText.setText("Chọn tất cả");
                selectAllText.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            // Any other item goes to the default handling, whose result is returned.
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
