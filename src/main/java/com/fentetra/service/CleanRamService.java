/*
 * Runs two background jobs for a bound client. The scan totals the memory of running app processes
 * per package; the clean stops the background processes of the given packages and sums their
 * scanned sizes. A client binds to get the service through CleanBinder, sets a CleanCallback,
 * calls scanProcesses, and later calls cleanProcesses with items from the scan. Each job is a new
 * AsyncTask, so reports reach the callback on the main thread, and with no callback set the jobs
 * run silently.
 */
package com.fentetra.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fentetra.app.AppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the running apps with the memory they hold, and stops the background processes of the apps it is given.
 */
public class CleanRamService extends Service {

    /**
     * Every method is called on the main thread, from the tasks' onPreExecute, onProgressUpdate or
     * onPostExecute.
     */
    public interface CleanCallback {
        /** The scan of the running apps starts. */
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int progress, int max);

        /** The clean is over: cleanedSize is the memory the stopped apps held, in bytes. */
        void onCleanCompleted(Context context, long cleanedSize);

        /** The scan is over: the running apps not on the white list, system apps flagged. */
        void onScanCompleted(Context context, List<AppItem> data);

        /** The clean starts: the apps are being stopped. */
        void onCleanStarted(Context context);
    }

    public class CleanBinder extends Binder {
        public CleanRamService getService() {
            return CleanRamService.this;
        }
    }

    private final IBinder binder = new CleanBinder();
    /**
     * Read at each report, so a callback set or cleared while a task runs takes effect from its
     * next report.
     */
    private CleanCallback callback;
    private ActivityManager activityManager;
    private PackageManager packageManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Both managers are fetched once here for the tasks; onCreate runs before onBind, so they
        // are set before any client can start a scan or clean.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setCallback(CleanCallback callback) {
        this.callback = callback;
    }

    public void scanProcesses() {
        // execute() uses AsyncTask's serial executor, so a scan and a clean started back to back
        // run one after the other.
        new ScanTask().execute();
    }

    public void cleanProcesses(List<AppItem> processes) {
        // The list is copied, so later changes to the caller's list do not reach the running task.
        new CleanTask(new ArrayList<>(processes)).execute();
    }

    private class ScanTask extends AsyncTask<Void, Integer, List<AppItem>> {

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onScanStarted(CleanRamService.this);
            }
        }

        @Override
        protected List<AppItem> doInBackground(Void... params) {
            // Stored entries are split on ";" and matched exactly; "a;b;" gives [a, b].
            List<String> whiteList = Arrays.asList(PreferenceManager.getDefaultSharedPreferences(CleanRamService.this)
                    .getString("white_list", "").split(";"));
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            Map<String, AppItem> apps = new LinkedHashMap<>();
            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                // Every process is reported, skipped ones included, so progress reaches max when
                // the loop ends.
                publishProgress(i + 1, processes.size());
                // A process name such as "pkg:remote" maps to the package "pkg", so all processes
                // of one app fold into one item.
                String packageName = process.processName.split(":")[0];
                if (packageName.equals(getPackageName()) || whiteList.contains(packageName)) {
                    continue;
                }
                // getTotalPss is in kilobytes; 2048 KB becomes 2,097,152 bytes.
                long memory = activityManager.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
                // The LinkedHashMap keeps packages in the order they were first seen and adds the
                // memory of later processes to the first item.
                AppItem item = apps.get(packageName);
                if (item != null) {
                    item.memorySize += memory;
                    continue;
                }
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    item = new AppItem();
                    item.name = packageName;
                    item.packageName = packageName;
                    item.label = packageManager.getApplicationLabel(info).toString();
                    item.icon = packageManager.getApplicationIcon(info);
                    item.memorySize = memory;
                    item.system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                    apps.put(packageName, item);
                } catch (PackageManager.NameNotFoundException e) {
                    // a process of the platform, not of an installed app
                }
            }
            // A new list of the items, in first-seen order.
            return new ArrayList<>(apps.values());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (callback != null) {
                callback.onScanProgressUpdated(CleanRamService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            if (callback != null) {
                callback.onScanCompleted(CleanRamService.this, result);
            }
        }
    }

    private class CleanTask extends AsyncTask<Void, Void, Long> {
        private final List<AppItem> processes;

        CleanTask(List<AppItem> processes) {
            this.processes = processes;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onCleanStarted(CleanRamService.this);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            long cleanedSize = 0;
            for (AppItem process : processes) {
                activityManager.killBackgroundProcesses(process.packageName);
                // The total is the sum of the sizes measured by the scan, not a measurement taken
                // after the stop.
                cleanedSize += process.memorySize;
            }
            return cleanedSize;
        }

        @Override
        protected void onPostExecute(Long cleanedSize) {
            if (callback != null) {
                callback.onCleanCompleted(CleanRamService.this, cleanedSize);
            }
        }
    }
}
