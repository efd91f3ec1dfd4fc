/*
 * Looks up installed apps through the package manager, either one by package name for its label
 * and icon, or all non-system packages for label, icon and the size of their APK file. Results
 * come back as AppInfo objects.
 */
package com.fentetra.minh.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            // A null or empty name, or one the package manager does not know, yields null; the
            // unknown case also shows a toast.
            if (packageName != null && !packageName.equals("")) {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                Drawable icon = packageManager.getApplicationIcon(appInfo);
                String name = packageManager.getApplicationLabel(appInfo).toString();
                // Size is left at 0 here.
                return new AppInfo(packageName, name, icon, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "error in getting icon", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ArrayList<AppInfo> addUserApps(ArrayList<AppInfo> userList, Activity activity) {
        List<PackageInfo> packages = activity.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Packages with the system flag bit set are skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String appName = packageInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                String packageName = packageInfo.packageName;
                Drawable icon = packageInfo.applicationInfo.loadIcon(activity.getPackageManager());


                // Size is the byte length of the APK at publicSourceDir.
                File f = new File(packageInfo.applicationInfo.publicSourceDir);
                int size = ((int) f.length());
                userList.add(new AppInfo(packageName, appName, icon, size));
            }
        }
        // Entries are appended to the caller's list, which is itself returned.
        return userList;
    }
}
