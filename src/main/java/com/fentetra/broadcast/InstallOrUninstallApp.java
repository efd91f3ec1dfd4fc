/*
 * Reacts to package install and removal broadcasts. On install, it scans the media store for .apk
 * files and reads each archive's package info. For each archive whose package matches the
 * installed one, it opens BroadcastInstall with that file's details. On removal, it looks up the
 * package in ApkIndexDb and, if the stored folder still exists under external storage, opens
 * CleanFolderAppRemoved for it.
 */
package com.fentetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentetra.minh.BroadcastInstall;
import com.fentetra.minh.apk.ApkItem;
import com.fentetra.ui.CleanFolderAppRemoved;
import com.fentetra.util.ApkIndexDb;

import java.io.File;
import java.util.ArrayList;

public class InstallOrUninstallApp extends BroadcastReceiver {

    public InstallOrUninstallApp() {
    }

    /**
     * Returns true when the package manager finds pkgName. Only NameNotFoundException is treated
     * as absence; other exceptions propagate to the caller.
     */
    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        boolean isInstalled = false;


        PackageManager pm = ctx.getPackageManager();
        try {

            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            isInstalled = false;

        }
        return isInstalled;
    }

    public static ArrayList<ApkItem> getApkFiles(Context context) {
        ArrayList<ApkItem> apkFiles = new ArrayList<>();


        // Queries the external volume's file table, so only files the media scanner has already
        // indexed can be found.
        Uri uri = MediaStore.Files.getContentUri("external");

        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        // Any path containing ".apk" matches, not only paths ending in it. The archive parse below
        // decides which rows are kept.
        String[] selectionArgs = new String[]{"%.apk%"};

        String order = null;
        //  Return all matching media files

        Cursor mediaFileList = context.getContentResolver().query(uri, null, selection, selectionArgs, order);
        // Get package info from file
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;

        assert mediaFileList != null;
        // Columns are read by position from the full default projection: index 1 is the file path
        // and index 2 is the size.
        while (mediaFileList.moveToNext()) {
            //  Package size
            long fileSize = mediaFileList.getInt(2);
            // Package Path
            String rootPath = mediaFileList.getString(1);

            // Null for a file that is not a readable package archive, and such rows are skipped.
            packageInfo = pm.getPackageArchiveInfo(rootPath, 0);

            if (packageInfo != null) {
                //  Icon of package
                Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                String packageName = packageInfo.applicationInfo.packageName;
                // App name of package
                String appName = null;
                ApplicationInfo applicationInfo = null;
                // The label is taken from the installed copy of the package, not from the archive.
                // For a package that is not installed, the lookup fails and appName stays null.
                try {
                    applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    appName = pm.getApplicationLabel(applicationInfo).toString();

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                //Version code and version name
                int apkVersionCode = packageInfo.versionCode;
                String apkVersionName = packageInfo.versionName;
                // Install status is checked once per archive, at scan time.
                boolean isInstalled = InstallOrUninstallApp.isPackageInstalled(context, packageName);
                // Add to list attribute
                apkFiles.add(new ApkItem(icon, appName, rootPath, packageName, apkVersionCode, apkVersionName, fileSize, isInstalled));
            }
        }
        if (mediaFileList != null) {
            mediaFileList.close();

        }
        return apkFiles;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch reads the package name from the data URI, e.g. "package:com.example.app"
        // yields "com.example.app".
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // Get name of package installed
            String packageName = intent.getData().getEncodedSchemeSpecificPart();


            //Get list apk files in device
            final ArrayList<ApkItem> apkFiles = getApkFiles(context);

            // Each archive whose package matches starts its own activity. If no archive matches,
            // nothing is shown.
            for (int i = 0; i < apkFiles.size(); i++) {
                if (apkFiles.get(i).getPackageName().compareTo(packageName) == 0) {

                    Intent detailIntent = new Intent(context, BroadcastInstall.class);
                    // NEW_TASK is needed to start an activity from a receiver's non-activity
                    // context. CLEAR_TASK clears the existing task before the activity starts.
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    detailIntent.putExtra("package", packageName);
                    detailIntent.putExtra("version", apkFiles.get(i).getVersionName());
                    detailIntent.putExtra("name", apkFiles.get(i).getName());
                    detailIntent.putExtra("size", apkFiles.get(i).getSize());
                    detailIntent.putExtra("path", apkFiles.get(i).getPath());
                    context.startActivity(detailIntent);

                }
            }
        } else if ((intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) | (intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)))) {

            // Get package name removed

            String packageName = intent.getData().getEncodedSchemeSpecificPart();


            // Look up the stored folder of the removed package
            ApkIndexDb db = new ApkIndexDb(context);
            Cursor cursor = db.findByPackage(packageName);

            // A null or empty cursor means the package has no stored record, so no screen is
            // shown.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Only the first matching row is used.
                cursor.moveToFirst();

                String path = cursor.getString(cursor.getColumnIndex("path"));

                // The stored path is relative to the external storage root, e.g. a stored "Games"
                // becomes the root plus "/Games".
                String extStore = Environment.getExternalStorageDirectory() + "/";
                String fullPath = extStore + path;
                File apkFolder = new File(fullPath);
                // A folder that no longer exists ends handling silently.
                if (apkFolder.exists()) {

                    String nameRemoved = cursor.getString(cursor.getColumnIndex("name"));



                    // collect info and push to activity of notification
                    Intent detailIntent = new Intent(context, CleanFolderAppRemoved.class);


                    detailIntent.putExtra("folder", path);
                    detailIntent.putExtra("package", packageName);
                    detailIntent.putExtra("name", nameRemoved);
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(detailIntent);
                }

            }
            // Cursor and database are closed whether or not a record or folder was found.
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }


    }
}
