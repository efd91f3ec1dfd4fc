/*
 * Lists the device's documents, as returned by MediaUtils.getDocuments, with a check icon on each
 * row, and deletes the checked ones. FileAdapter holds the same DocumentItem objects as files, so
 * a row toggle changes the item here and then sends a local "CountDelete" broadcast. countReceiver
 * then recounts, enables or disables deleteButton and, when enabled, attaches the delete listener;
 * the select-all menu item attaches the same kind of listener. After a delete, files is replaced
 * by the survivors and a local "changeText" broadcast carries the new formatted size and count.
 * The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.fentetra.minh.text;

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
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.support.SizeFormatter;

import java.io.File;
import java.util.ArrayList;

public class TextManagement extends AppCompatActivity {
    /**
     * Rebuilt over the surviving items after every delete; its list is the same object as files at
     * all times.
     */
    FileAdapter adapter;
    /**
     * files is the list shown and checked; remainingFiles is built fresh on each delete from the
     * unchecked items and the ones that could not be deleted, and then becomes files.
     */
    ArrayList<DocumentItem> files, remainingFiles;
    /**
     * Sum of getSize over files, set in onCreate and lowered only when a delete succeeds; it is
     * the size the "changeText" broadcast reports.
     */
    long totalSize = 0;
    ListView listView;
    /**
     * Only the parity of selectAllToggles is used; selectedCount is computed only in onCreate.
     */
    int selectAllToggles = 0, selectedCount;
    TextView selectAllText;
    Toolbar toolbar;
    FloatingActionButton deleteButton;

    /**
     * Counts items whose checked flag is set by a linear scan; an empty list gives 0.
     */
    public int countChecked(ArrayList<DocumentItem> files) {
        int checkedCount = 0;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isChecked())
                checkedCount++;
        }
        return checkedCount;
    }

    /**
     * Runs on each "CountDelete" local broadcast, which FileAdapter sends after a row toggle. It
     * reads checked state straight from files, so it relies on the adapter holding that same list.
     */
    BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (countChecked(files) == 0) {
                // With nothing checked, the button takes the tint paired with its disabled state
                // and stops taking clicks.
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                deleteButton.setEnabled(false);
            } else {
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1565c0")));
                deleteButton.setEnabled(true);
                // A new listener replaces the old one each time the count is nonzero; it reads the
                // files field when clicked, not a list captured now.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked items are deleted; unchecked ones, and checked ones that could not
                        // be deleted, are copied into remainingFiles; the copies come from the
                        // constructor, so they start unchecked.
                        remainingFiles = new ArrayList<DocumentItem>();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).isChecked()) {
                                File file = new File(files.get(i).getPath());
                                if (file.delete()) {
                                    // Asks the media scanner to rescan the deleted path so its
                                    // index stops listing the file.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(files.get(i).getPath()))));
                                    totalSize -= files.get(i).getSize();
                                } else {
                                    remainingFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
                                }

                            } else {
                                remainingFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
                            }
                        }

                        // A new adapter over the survivors replaces the old one, and files is
                        // reassigned right after so the receiver, back handling and select-all all
                        // work on the list now shown.
                        adapter = new FileAdapter(TextManagement.this, R.layout.text_row_child, remainingFiles);
                        listView.setAdapter(adapter);
                        files = remainingFiles;
                        // Sent locally with the new formatted total and the item count as a
                        // string, for in-process receivers of this action.
                        Intent intent = new Intent("changeText");
                        intent.putExtra("sizeText", SizeFormatter.formatSize(totalSize));
                        intent.putExtra("countText", files.size() + "");

                        LocalBroadcastManager.getInstance(TextManagement.this).sendBroadcast(intent);
                        // Nothing is checked after a delete, so the button returns to its disabled
                        // state.
                        deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                        deleteButton.setEnabled(false);
                    }
                });
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Leaves only when MediaUtils.countUncheckedDocuments returns the full list size;
        // otherwise this press clears every check, disables the button and redraws instead of
        // leaving.
        if (MediaUtils.countUncheckedDocuments(files) == files.size()) {
            super.onBackPressed();

        } else {
            for (int i = 0; i < files.size(); i++) {
                files.get(i).setChecked(false);
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                deleteButton.setEnabled(false);

            }
            selectAllToggles = 0;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * files and adapter are set up before the toolbar listener and receiver, which both read them,
     * and deleteButton is looked up here because the receiver and select-all both change it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_management);

        listView = (ListView) findViewById(R.id.listView);
        files = MediaUtils.getDocuments(this);
        adapter = new FileAdapter(this, R.layout.text_row_child, files);
        listView.setAdapter(adapter);
        // Initial total, later lowered by the delete listeners.
        for (int i = 0; i < files.size(); i++) {
            totalSize += files.get(i).getSize();
        }

        selectedCount = 0;
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).isChecked())
                selectedCount++;
        }
        deleteButton = (FloatingActionButton) findViewById(R.id.fab);
        // If something starts checked, the button stays enabled but has no delete listener until a
        // toggle or select-all attaches one.
        if (selectedCount == 0) {
            deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
            deleteButton.setEnabled(false);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow follows the same rule as onBackPressed: finish when the count
                // equals the list size, otherwise clear all checks.
                if (MediaUtils.countUncheckedDocuments(files) == files.size()) {
                    finish();
                } else {
                    for (int i = 0; i < files.size(); i++) {
                        files.get(i).setChecked(false);
                        deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                        deleteButton.setEnabled(false);

                    }
                    selectAllToggles = 0;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        //Khởi tạo broadcast của textmanagement
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver, new IntentFilter("CountDelete"));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //Hủy broadcast của textmanagement
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Looked up by the menu item's id on every selection so its label and color can be changed
        // below.
        selectAllText = (TextView) findViewById(R.id.action_settings);


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // For example, the third press makes the counter 3, which is odd, so every item is
            // checked again.
            selectAllToggles++;
            // Odd number of presses selects all, even clears the selection
            if (selectAllToggles % 2 != 0) {
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).setChecked(true);
                }
                adapter.notifyDataSetChanged();
                selectAllText.setText("Bỏ chọn tất cả");
                selectAllText.setTextColor(Color.parseColor("#FF670079"));
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1565c0")));
                deleteButton.setEnabled(true);
                // Same delete steps as in countReceiver, attached here because checking all items
                // sends no "CountDelete" broadcast.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remainingFiles = new ArrayList<DocumentItem>();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).isChecked()) {
                                File file = new File(files.get(i).getPath());
                                if (file.delete()) {
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(files.get(i).getPath()))));
                                    totalSize -= files.get(i).getSize();
                                } else {
                                    remainingFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
                                }

                            } else {
                                remainingFiles.add(new DocumentItem(files.get(i).getType(), files.get(i).getName(), files.get(i).getPath(), files.get(i).getSize()));
                            }
                        }

                        adapter = new FileAdapter(TextManagement.this, R.layout.text_row_child, remainingFiles);
                        listView.setAdapter(adapter);
                        files = remainingFiles;
                        Intent intent = new Intent("changeText");
                        intent.putExtra("sizeText", SizeFormatter.formatSize(totalSize));
                        intent.putExtra("countText", files.size() + "");

                        LocalBroadcastManager.getInstance(TextManagement.this).sendBroadcast(intent);
                        deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ff8f8c8c")));
                        deleteButton.setEnabled(false);
                    }
                });
            } else {
                // Unchecking all restores the disabled button and the first label; the listener
                // left on the button is not reached while it is disabled.
                for (int i = 0; i < files.size(); i++) {
                    files.get(i).setChecked(false);
                }
                adapter.notifyDataSetChanged();
                deleteButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF8F8C8C")));
                deleteButton.setEnabled(false);
                selectAllText.setText("Chọn tất cả");
                selectAllText.setTextColor(Color.parseColor("#ffffff"));
            }
            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
