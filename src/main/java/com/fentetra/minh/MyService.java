/*
 * Runs as a started service that listens for system package broadcasts. When a package is added,
 * it looks for APK files on external storage that carry the same package name and opens the
 * confirmation screen once per match. The static helpers query the media store for paths
 * containing ".apk", parse each archive through the package manager and mark whether its package
 * is installed. The receiver is registered in onStartCommand and unregistered in onDestroy;
 * binding returns no binder.
 */
package com.fentetra.minh;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.fentetra.minh.apk.ApkItem;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MyService extends Service {
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionStr = intent.getAction();
            // Removal broadcasts also reach this receiver through the filter, but they match no
            // branch and are ignored.
            if (actionStr.equals(Intent.ACTION_PACKAGE_ADDED)) {
                Uri data = intent.getData();
                // For a URI like package:com.example.app, the scheme-specific part is the bare
                // package name com.example.app.
                String packageAdded = data.getEncodedSchemeSpecificPart();
                // The whole media store scan runs again on every install event, on the receiver's
                // thread.
                ArrayList<ApkItem> listApk = getApkFiles(context);
                for (int i = 0; i < listApk.size(); i++) {
                    if (listApk.get(i).getPackageName().compareTo(packageAdded) == 0) {
                        Intent detailIntent = new Intent(MyService.this, BroadcastInstall.class);
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Starting an activity from a service needs a new task; clearing the task
                        // drops any earlier confirmation screen left in it.
                        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        Drawable drawable = listApk.get(i).getIcon();
                        // The icon is rendered at its intrinsic size into a bitmap and
                        // PNG-compressed, so it can travel as a byte array extra.
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        drawable.draw(canvas);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        detailIntent.putExtra("icon", byteArray);
                        detailIntent.putExtra("name", listApk.get(i).getName());
                        detailIntent.putExtra("size", listApk.get(i).getSize());
                        detailIntent.putExtra("path", listApk.get(i).getPath());
                        startActivity(detailIntent);
                    }
                }
            }
        }
    };

    /**
     * Scans backward for the last slash and returns what follows it, so /sdcard/Download/app.apk
     * yields app.apk and a trailing slash yields an empty string.
     */
    public static String getFileName(String path) {
        int i = path.length() - 1;
        for (; i >= 0; i--) {
            if ("/".compareTo(String.valueOf(path.charAt(i))) == 0) {
                break;
            }
        }
        // without any slash the first character is skipped as well
        if (i < 0) {
            i = 0;
        }
        return path.substring(i + 1);
    }

    public static ArrayList<ApkItem> getApkFiles(Context context) {
        ArrayList<ApkItem> apkList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.DATA + " like ?";
        // The pattern matches .apk anywhere in the path, so /sdcard/a.apk.bak is selected too;
        // archives the package manager cannot parse are dropped below.
        String[] selectArg = {"%.apk%"};
        Cursor cursor = contentResolver.query(uri, null, selection, selectArg, null);
        PackageManager pm = context.getPackageManager();
        assert cursor != null;
        while (cursor.moveToNext()) {
            // With a null projection the columns are read by index: 1 as the path and 2 as the
            // size.
            String name = getFileName(cursor.getString(1));
            long size = cursor.getInt(2);
            String path = cursor.getString(1);
            PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
            if (pi != null) {
                Drawable icon = pi.applicationInfo.loadIcon(pm);
                String packageName = pi.applicationInfo.packageName;
                int versionCode = pi.versionCode;
                String versionName = pi.versionName;
                boolean installed = isPackageInstalled(context, packageName);
                apkList.add(new ApkItem(icon, name, path, packageName, versionCode, versionName, size, installed));
            }
        }
        cursor.close();
        return apkList;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only the exception matters here: a package name the manager does not know means not
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // Registration happens here rather than in onCreate, so the receiver is active only once
        // the service has been started with an intent.
        registerReceiver(packageReceiver, intentFilter);
        return super.onStartCommand(intent, flags, startId);
    }
}
