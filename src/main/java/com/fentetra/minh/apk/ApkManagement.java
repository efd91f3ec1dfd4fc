/*
 * Drives the APK management screen: it loads the APK list, shows it through ApkAdapter, and lets
 * the user install, uninstall or bulk-delete entries. System package broadcasts are relayed as
 * local Detect broadcasts so the adapter can flip install status, and the adapter's DeleteApk
 * broadcasts make this screen re-evaluate the delete button. Running totals of size and count are
 * kept while deleting and reported through a changeApk broadcast. Leaving the screen reports the
 * list's size and count through ApkChange. Three receivers are registered in onCreate, and all are
 * released in onDestroy.
 */
package com.fentetra.minh.apk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class ApkManagement extends AppCompatActivity {
    /**
     * Shared by reference with the adapter, so removals here show in the list after
     * notifyDataSetChanged.
     */
    ArrayList<ApkItem> apkList;
    ListView listView;
    FloatingActionButton fab;
    Toolbar toolbar;
    String selectedPackage;
    /**
     * Both totals are filled at the end of onCreate and decremented for each file actually
     * deleted.
     */
    long totalSize = 0;
    int apkCount = 0;
    ApkAdapter adapter;

    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            // Both branches send the same local message shape: install or uninstall as the detect
            // extra, plus the bare package name from the URI.
            if (actionStr.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Intent local = new Intent("Detect");
                local.putExtra("detect", "install");
                local.putExtra("packageName", intent.getData().getEncodedSchemeSpecificPart());
                LocalBroadcastManager.getInstance(ApkManagement.this).sendBroadcast(local);
            } else if (actionStr.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                Intent local = new Intent("Detect");
                local.putExtra("detect", "uninstall");
                local.putExtra("packageName", intent.getData().getEncodedSchemeSpecificPart());
                LocalBroadcastManager.getInstance(ApkManagement.this).sendBroadcast(local);
            }
        }
    };

    /**
     * Adds up the byte sizes of all entries; an empty list gives 0.
     */
    public static long sumSize(ArrayList<ApkItem> apkList) {
        long totalSize = 0;
        for (int i = 0; i < apkList.size(); i++) {
            totalSize = totalSize + apkList.get(i).getSize();
        }
        return totalSize;
    }

    /**
     * Unchecks every entry in place and hands back the same list object.
     */
    public static ArrayList<ApkItem> clearSelection(ArrayList<ApkItem> apkList) {
        for (int i = 0; i < apkList.size(); i++) {
            apkList.get(i).setChecked(false);
        }
        return apkList;
    }


    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every selection toggle; the button is enabled and its click handler
            // reattached only while at least one entry is checked.
            if (MediaUtils.countCheckedApks(apkList) == 0) {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floating_action_button_disable_color)));
                fab.setEnabled(false);
            } else {
                fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floating_action_button_enable_color)));
                fab.setEnabled(true);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(ApkManagement.this);
                        // The message embeds the current count of checked entries, for example 3
                        // for three selections.
                        builder.setMessage(getString(R.string.message_delete) + " " + MediaUtils.countCheckedApks(apkList) + " " + getString(R.string.apk_delete))
                                .setCancelable(false)
                                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Walks from the end so removing an entry does not shift
                                        // entries still to be visited: with checks at 1 and 3,
                                        // index 3 goes first and index 1 is still at 1 afterwards.
                                        for (int i = apkList.size() - 1; i >= 0; i--) {
                                            if (apkList.get(i).isChecked()) {
                                                File file = new File(apkList.get(i).getPath());
                                                boolean deleted = file.delete();
                                                // Only a successful delete updates the media
                                                // scanner, the totals and the list; a file that
                                                // cannot be deleted stays listed and checked.
                                                if (deleted) {
                                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(apkList.get(i).getPath())));
                                                    sendBroadcast(intent);
                                                    totalSize -= apkList.get(i).getSize();
                                                    apkCount--;
                                                    // ApkItem does not override equals, so removal by
                                                    // object drops exactly this entry.
                                                    apkList.remove(apkList.get(i));
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                        // Sent after the loop whether or not anything was deleted,
                                        // carrying the running totals.
                                        Intent data = new Intent("changeApk");
                                        data.putExtra("sizeApk", totalSize);
                                        data.putExtra("countApk", apkCount);
                                        LocalBroadcastManager.getInstance(ApkManagement.this).sendBroadcast(data);
                                    }
                                })
                                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Declining clears every selection and disables the
                                        // button, leaving the files untouched.
                                        apkList = clearSelection(apkList);
                                        adapter.notifyDataSetChanged();
                                        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floating_action_button_disable_color)));
                                        fab.setEnabled(false);
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
        }
    };


    @Override
    public void onBackPressed() {
        // The back key reports the current count and a freshly summed size, not the running
        // totals.
        Intent intent = new Intent("ApkChange");
        int quantity = apkList.size();
        long size = sumSize(apkList);
        intent.putExtra("quantity", quantity);
        intent.putExtra("size", size);
        LocalBroadcastManager.getInstance(ApkManagement.this).sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apk_management);
        if (AppUtils.isLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_apk));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // Registered before the list loads, so install changes made from this screen are relayed
        // to the adapter.
        registerReceiver(installReceiver, intentFilter);

        apkList = MediaUtils.getApkFiles(this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new ApkAdapter(this, R.layout.apk_row, apkList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPackage = apkList.get(position).getPackageName();
                // Installed entries open the system uninstall request for their package; others
                // open the APK file with the package archive type so the installer can handle it.
                if (apkList.get(position).isInstalled()) {
                    Uri packageURI = Uri.parse("package:" + apkList.get(position).getPackageName());
                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                    startActivity(uninstallIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(new File(apkList.get(position).getPath())),
                                    "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // With nothing checked the button starts disabled; otherwise it keeps its layout state
        // until a DeleteApk broadcast arrives.
        if (MediaUtils.countCheckedApks(apkList) == 0) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.floating_action_button_disable_color)));
            fab.setEnabled(false);
        }

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.tool_bar_apk_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow sends the same ApkChange report as the back key before
                // finishing.
                Intent intent = new Intent("ApkChange");
                int quantity = apkList.size();
                long size = sumSize(apkList);
                intent.putExtra("quantity", quantity);
                intent.putExtra("size", size);
                LocalBroadcastManager.getInstance(ApkManagement.this).sendBroadcast(intent);
                finish();
            }
        });

        // Initial totals: three entries of 10, 20 and 30 bytes give totalSize 60 and apkCount 3.
        for (int i = 0; i < apkList.size(); i++) {
            totalSize += apkList.get(i).getSize();
            apkCount++;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, new IntentFilter("DeleteApk"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(installReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
        // The adapter's receiver is released here because the adapter registered it itself and has
        // no teardown of its own.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adapter.detectApk);
    }
}
