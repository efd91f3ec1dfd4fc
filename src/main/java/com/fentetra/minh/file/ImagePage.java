package com.fentetra.minh.file;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.image.ImageItem;
import com.fentetra.minh.image.ImageManagement;
import com.fentetra.minh.support.MediaUtils;

import java.util.ArrayList;

public class ImagePage extends Fragment {
    private TextView allImagesView;
    ArrayList<ImageItem> imageList;
    TextView quantityView;
    TextView sizeView;
    TextView typeView;
    /**
     * Running total in bytes, summed from imageList after loading and then lowered by each
     * receiver.
     */
    long totalSize;
    long deletedSize;
    private ProgressDialog progressDialog;
    /**
     * Static, so it holds the most recently started load task across all instances of this page.
     */
    public static  ImageLoadTask imageTask;
    String totalSizeText;
    String totalSizeUnit;
    /**
     * Running count, set from the loaded list and lowered by deleteReceiver.
     */
    int imageCount;


    /**
     * For "changeImage": subtracts "sizeDelete" and "countImage" from the totals. For example, 120
     * images of 50 MB minus 3 images of 2 MB shows 117 and 48 MB. Missing extras default to 0 and
     * leave the figures unchanged.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            deletedSize = intent.getLongExtra("sizeDelete",0);
            totalSize = totalSize - deletedSize;
            totalSizeUnit = com.fentetra.minh.support.SizeFormatter.extractUnit(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize));
            sizeView.setText(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize).replace(totalSizeUnit, ""));
            typeView.setText(totalSizeUnit);
            quantityView.setText((imageCount -= intent.getIntExtra("countImage", 0)) + " " + getString(R.string.image_title));

        }
    };
    /**
     * For "changeImageAlbum": subtracts "sizeAlbum" from the total, but takes the count as a
     * string and shows it as given instead of subtracting.
     */
    private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            deletedSize = intent.getLongExtra("sizeAlbum",0);
            totalSize = totalSize - deletedSize;
            totalSizeUnit = com.fentetra.minh.support.SizeFormatter.extractUnit(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize));
            sizeView.setText(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize).replace(totalSizeUnit, ""));
            typeView.setText(totalSizeUnit);
            quantityView.setText(intent.getStringExtra("countImage") + " " + getString(R.string.image_title));

        }
    };
    /**
     * Does the same update as albumReceiver, registered for "changeImageAlbumBackPressed".
     */
    private BroadcastReceiver albumBackPressedReceiver = new BroadcastReceiver() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onReceive(Context context, Intent intent) {
            deletedSize = intent.getLongExtra("sizeAlbum",0);
            totalSize = totalSize - deletedSize;
            totalSizeUnit = com.fentetra.minh.support.SizeFormatter.extractUnit(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize));
            sizeView.setText(com.fentetra.minh.support.SizeFormatter.formatSize(totalSize).replace(totalSizeUnit, ""));
            typeView.setText(totalSizeUnit);
            quantityView.setText(intent.getStringExtra("countImage") + " " + getString(R.string.image_title));

        }
    };

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_file_text,container,false);

        quantityView = (TextView) view.findViewById(R.id.quantity);

        sizeView = (TextView) view.findViewById(R.id.size);
        typeView = (TextView) view.findViewById(R.id.type);
        allImagesView = (TextView) view.findViewById(R.id.imagefragment);

        // Reset because onPostExecute adds onto totalSize; without it, a rebuilt view would add
        // the list's sizes on top of the old total.
        totalSize = 0;

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        // Not cancellable, so the user waits until onPostExecute dismisses it.
        progressDialog.setCancelable(false);

        imageTask = new ImageLoadTask();
        imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteReceiver, new IntentFilter("changeImage"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(albumReceiver, new IntentFilter("changeImageAlbum"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(albumBackPressedReceiver, new IntentFilter("changeImageAlbumBackPressed"));
        return view;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(albumReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(albumBackPressedReceiver);
        super.onDestroy();
    }

    class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        // Taken in onCreateView, as the page may be detached before the load runs
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the list is fetched off the main thread; all view updates wait for
            // onPostExecute.
            imageList = MediaUtils.getImages(activity);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // Any exception from the tally or the view updates, such as a null list, is caught and
            // dropped. The figures then stay as the layout had them and the detail link stays
            // inactive.
            try {
                for (int i = 0; i < imageList.size(); i++) {
                    totalSize += imageList.get(i).getSize();
                }
                imageCount = imageList.size();
                quantityView.setText(imageCount + " " + getString(R.string.image));

                totalSizeText = com.fentetra.minh.support.SizeFormatter.formatSize(totalSize);
                totalSizeUnit = com.fentetra.minh.support.SizeFormatter.extractUnit(totalSizeText);
                sizeView.setText(totalSizeText.replace(totalSizeUnit, ""));
                typeView.setText(totalSizeUnit);

                // The link to ImageManagement is wired only after a successful load, so taps
                // before then do nothing.
                allImagesView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ImageManagement.class);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
            }
        }
    }
}
