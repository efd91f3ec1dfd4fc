/*
 * Loads the installed apps in two groups. User apps come from AppUtils.addUserApps filling a fresh
 * list; system apps are found here by scanning every installed package for FLAG_SYSTEM and
 * building an AppInfo from its label, icon and the size of its APK file.
 */
package com.fentetra.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fentetra.minh.app.AppInfo;
import com.fentetra.minh.app.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the installed applications for the application manager, each with the size of its APK.
 */
public class AppLoader {

    public static ArrayList<AppInfo> loadUserApps(Activity activity) {
        return AppUtils.addUserApps(new ArrayList<AppInfo>(), activity);
    }

    public static ArrayList<AppInfo> loadSystemApps(Activity activity) {
        ArrayList<AppInfo> systemApps = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        for (PackageInfo packageInfo : packageManager.getInstalledPackages(0)) {
            // A nonzero AND means the system flag is set; every other package is skipped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                // File.length gives 0 when the APK cannot be read, so such an app shows size 0
                // instead of failing.
                long size = new File(packageInfo.applicationInfo.publicSourceDir).length();
                systemApps.add(new AppInfo(packageInfo.packageName, appName,
                        packageInfo.applicationInfo.loadIcon(packageManager), size, true));
            }
        }
        // The list keeps the order getInstalledPackages returned; no sorting is done.
        return systemApps;
    }
}
