/*
 * Finds apps whose cache folder on shared storage holds data, lists them checked, and deletes the
 * contents of the checked ones when asked. A bound client sets an OnActionListener and calls
 * scanCache, which stores the found apps and their total size. cleanCache then works on that
 * stored list and replaces it with an empty one. Both jobs run on AsyncTask's thread pool, so they
 * can overlap, and the scanning and cleaning flags tell a client whether one is in progress.
 */
package com.fentetra.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fentetra.minh.app.AppInfo;
import com.fentetra.util.SizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scans the cache folders that installed apps keep on shared storage
 * (Android/data/&lt;package&gt;/cache) and cleans the selected ones.
 */
public class CleanerService extends Service {

    public interface OnActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<AppInfo> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context);
    }

    public class CleanerServiceBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    private final IBinder binder = new CleanerServiceBinder();
    private OnActionListener listener;
    /**
     * Null until a scan or clean has run; set on the main thread in onPostExecute, or by the clean
     * task's background thread when it is still null.
     */
    private List<AppInfo> apps;
    private boolean scanning, cleaning;
    private long cacheSize;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    /**
     * The size of the scanned caches; after a clean, the size that was cleaned.
     */
    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * com.example.app maps to <external storage>/Android/data/com.example.app/cache.
     */
    private static File cacheFolder(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    /**
     * Works depth-first: each child's contents are removed before the child itself, because a
     * non-empty folder can't be deleted. The folder passed in stays. listFiles gives null for a
     * plain file or an unreadable folder, which ends that branch.
     */
    private static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }

    /**
     * Adds the app, checked, when its cache folder holds files and it is not on the white list.
     */
    private void addCache(List<AppInfo> found, ApplicationInfo info) {
        PackageManager packageManager = getPackageManager();
        // Read from preferences again for every app, split on ";" and matched exactly.
        List<String> whiteList = Arrays.asList(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("white_list", "").split(";"));
        long size = SizeFormatter.directorySize(cacheFolder(info.packageName));
        // Only apps with a positive size that are not on the white list are added.
        if (size > 0 && !whiteList.contains(info.packageName)) {
            AppInfo app = new AppInfo(info.packageName, packageManager.getApplicationLabel(info).toString(),
                    packageManager.getApplicationIcon(info), size);
            app.selected = true;
            found.add(app);
        }
    }

    public void scanCache() {
        // Set on the caller's thread before the task starts, so isScanning is already true when
        // scanCache returns.
        scanning = true;
        new AsyncTask<Void, Integer, List<AppInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) listener.onScanStarted(CleanerService.this);
            }

            @Override
            protected List<AppInfo> doInBackground(Void... params) {
                List<ApplicationInfo> installed = getPackageManager().getInstalledApplications(0);
                List<AppInfo> found = new ArrayList<>();
                for (int i = 0; i < installed.size(); i++) {
                    addCache(found, installed.get(i));
                    // Every installed app is counted, listed or not, so the last report equals the
                    // total.
                    publishProgress(i + 1, installed.size());
                }
                return found;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) listener.onScanProgressUpdated(CleanerService.this, values[0], values[1]);
            }

            @Override
            protected void onPostExecute(List<AppInfo> result) {
                apps = result;
                // The total is rebuilt from this result, replacing the value left by any earlier
                // scan or clean.
                cacheSize = 0;
                for (AppInfo app : result) {
                    cacheSize += app.getSize();
                }
                scanning = false;
                if (listener != null) listener.onScanCompleted(CleanerService.this, result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cleans the selected apps of the last scan; with no scan yet, every app the scan would list.
     */
    public void cleanCache() {
        cleaning = true;
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) listener.onCleanStarted(CleanerService.this);
            }

            @Override
            protected Long doInBackground(Void... params) {
                long cleaned = 0;
                // Builds the list on this background thread, in the same way the scan does, and
                // the clean then uses it.
                if (apps == null) {
                    apps = new ArrayList<>();
                    for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                        addCache(apps, info);
                    }
                }
                for (AppInfo app : apps) {
                    // Only apps that are still checked are counted and emptied; the size counted
                    // is the one found at scan time.
                    if (app.selected) {
                        cleaned += app.getSize();
                        deleteContents(cacheFolder(app.getPackageName()));
                    }
                }
                return cleaned;
            }

            @Override
            protected void onPostExecute(Long cleaned) {
                cacheSize = cleaned;
                // An empty, non-null list means a second clean without a new scan empties nothing
                // and reports 0.
                apps = new ArrayList<>();
                cleaning = false;
                if (listener != null) listener.onCleanCompleted(CleanerService.this);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
