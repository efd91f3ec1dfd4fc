/*
 * Static helpers that use the package manager and system settings. They launch an app by package
 * name, copy an installed app's APK to external storage, pick a random sample of launcher apps,
 * and check whether a package is installed. They also find a calculator package by name and read
 * the default keyboard's package. No state is shared; each call queries the PackageManager or
 * settings afresh. BroadcastNotification passes findCalculatorPackage's result, which may be null,
 * straight into launchApp.
 */
package com.fentetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.fentetra.model.LaunchableApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppHelper {

    /**
     * Any exception while getting or starting the package's launch intent is caught and shown as a
     * long toast, so callers never see it.
     */
    public static void launchApp(Context context, String packageName) {


        try

        {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(i);
        } catch (
                Exception e
                )

        {
            Toast.makeText(context, "Can't launch this app", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Copies the installed APK of packageName to GPCleaner/<package>.apk under external storage,
     * replacing any earlier copy. The returned path is built before any work, so it is returned
     * whether or not the copy succeeded.
     */
    public static String backupApk(String packageName, Activity context) {
        File sourceFile;
        InputStream fis = null;
        OutputStream fos = null;
        long totalSize = 0;
        long count = 0;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GPCleaner/" + packageName + ".apk";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                // If the package is missing, info stays null and the next line throws, which the
                // outer catch logs under the package name.
                info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sourceFile = new File(info.applicationInfo.sourceDir);

            //Make directory if it is not exists
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GPCleaner/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File destFile = new File(dir, packageName + ".apk");
            // Delete file of destination if it is exist
            if (destFile.exists()) {
                // An existing copy is deleted first so the new file starts empty.
                destFile.delete();
            }
            fis = new FileInputStream(info.applicationInfo.sourceDir);
            totalSize = sourceFile.length();
            fos = new FileOutputStream(destFile);
            long fileSize = sourceFile.length() / 1024;
            byte[] buffer = new byte[1024];
            int length;
            try {
                // Copies in 1 KB chunks while count totals the bytes written. For example, a
                // 2,500-byte APK reads as 1024, 1024 and 452, ending with count 2500.
                while ((length = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                    count = count + length;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null && fos != null) {
                    try {
                        fis.close();
                        fos.close();
                    } catch (IOException e) {
                        // Do nothing
                    }
                }
            }
        } catch (Exception e) {
            Log.e(packageName, e.toString());
            if (fis != null && fos != null) {
                try {
                    fis.close();
                    fos.close();
                } catch (IOException e1) {
                    // Do nothing
                }
            }
        } finally {
            // Close stream
            if (fis != null) {
                try {
                    fis.close();
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    // Do nothing
                }
            }
        }
        // Logs bytes copied against the source size; equal numbers mean the whole file was copied.
        Log.e("...........", count + " " + totalSize);
        return path;

    }

    /**
     * Builds a new list on every call, so two calls usually return different samples.
     */
    public static ArrayList<LaunchableApp> getLaunchableApps(Context context) {
        ArrayList<LaunchableApp> launchableApps = new ArrayList<>();
        LaunchableApp launchableApp;
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> openApps = context.getPackageManager().queryIntentActivities(i, PackageManager.GET_META_DATA);
        // Up to 30 of them, each once, picked at random
        Collections.shuffle(openApps);
        // For example, 45 launcher activities give num 30, and 12 give num 12.
        int num = openApps.size() <= 30 ? openApps.size() : 30;
        for (int j = 0; j < num; j++) {
            ResolveInfo info = openApps.get(j);
            String appName = info.loadLabel(pm).toString();
            // Entries are per launcher activity, so an app with several launcher activities can
            // appear more than once.
            String packageName = info.activityInfo.packageName;
            launchableApp = new LaunchableApp(appName, packageName, info.loadIcon(pm), false, false);
            launchableApps.add(launchableApp);

        }
        return launchableApps;

    }

    /**
     * Same check as InstallOrUninstallApp.isPackageInstalled, with the arguments in the other
     * order.
     */
    public static boolean isInstalled(String pkgName, Context context) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();

        try {

            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException nnfe) {
            isInstalled = false;

        }
        return isInstalled;
    }


    /**
     * Returns the first package, in getInstalledPackages order, whose lowercased name contains
     * "calcul", or null if none does. For example, "x.Calculator2" matches through
     * "x.calculator2".
     */
    public static String findCalculatorPackage(Context context) {
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            if (p.packageName.toLowerCase().contains("calcul")) {

                return p.packageName;
            }
        }
        return null;
    }

    /**
     * The setting holds a component name such as "com.example.ime/.ImeService", and the part
     * before "/" is returned as the package. A value without "/" makes indexOf return -1, so
     * substring throws; a null setting also throws.
     */
    public static String getDefaultInputMethod(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);

        return defaultInputMethod.substring(0, defaultInputMethod.indexOf("/"));
    }

}
