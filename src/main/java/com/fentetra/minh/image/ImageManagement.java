package com.fentetra.minh.image;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.View;
import android.widget.GridView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageManagement extends AppCompatActivity {
    GridView gridView;
    ImageGridAdapter adapter;
    Toolbar toolbar;
    ArrayList<ImageItem> items;
    FloatingActionButton fab;
    int checkedCount = 0; // The Total number of images checked
    long deletedSize = 0; int deletedCount = 0; // What the delete button removed, for the Image page

    //Count the number of images checked
    public int countChecked(ArrayList<ImageItem> items) {
        int count = 0;
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).isChecked()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onBackPressed() {

        //when exit the activity will be sent a broadcast for update
        Intent broadcast = new Intent("changeImage").putExtra("sizeDelete", deletedSize).putExtra("countImage", deletedCount);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_management);

        //take all of images on memory
        items = MediaUtils.getImages(this);

        //create the grid view for images will be shown
        gridView = (GridView) findViewById(R.id.grid);

        //connect the items to attribute on the grid view by the ImageGridAdapter
        adapter = new ImageGridAdapter(this, R.layout.image_management_row, items);
        gridView.setAdapter(adapter);

        //count the number of images checked
        for(int i = 0; i < items.size(); i++){
            if(items.get(i).isChecked()) {
                checkedCount++;
            }
        }

        //first appearance floatButton of delete
        fab = (FloatingActionButton) findViewById(R.id.fab);
        if(checkedCount == 0) {
            //if nothing has been checked, the button won't be clickable
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
            fab.setEnabled(false);
        }

        //the attribute of the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Hình ảnh");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //when exit the activity will be sent a broadcast for update
                Intent broadcast = new Intent("changeImage").putExtra("sizeDelete", deletedSize).putExtra("countImage", deletedCount);
                LocalBroadcastManager.getInstance(ImageManagement.this).sendBroadcast(broadcast);

                finish();
            }
        });

        //get the broadcast
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("FloatButton"));
    }

    //These activities are used to update the state of the delete floatButton

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            //The condition if nothing has been checked, the button won't be clickable
            if(countChecked(items) == 0) {
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                fab.setEnabled(false);
            }
            else {
                fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1565c0")));
                fab.setEnabled(true);

                //Delete
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    //Dialog will be shown if floatButton was the clickable
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ImageManagement.this);
                        builder.setMessage(getString(R.string.message_delete) + " " + countChecked(items) + " hình ảnh?")
                                .setCancelable(false)
                                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        //the activities will be delete the last the list checked
                                        for (int i = items.size() - 1; i >= 0; i--) {
                                            if (items.get(i).isChecked()) {
                                                File file = new File(items.get(i).getFilePath());
                                                if (file.delete()) {

                                                    //the first broadcast is used for refresh the diretories on memory.
                                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(items.get(i).getFilePath()))));

                                                    deletedSize += items.get(i).getSize(); deletedCount++;
                                                    //delete the items checked on the grid view
                                                    items.remove(items.get(i));

                                                    //update the view
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        //the attributes of the delete floatButton

                                        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                                        fab.setEnabled(false);
                                    }
                                })
                                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
