/*
 * Lists user-installed apps with the last time each was used. onCreate gathers installed
 * non-system packages, queries monthly usage stats from a fixed start up to now, and keeps records
 * whose package does not start with "com.android". It then sorts those records by time and copies
 * each match's time, as text, into the app entries. Apps left unmatched get a default label, and
 * the list is shown through AppListAdapter.
 */
package com.fentetra.minh.longtimeappused;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.fentetra.cleaner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OldApp extends AppCompatActivity {
    ArrayList<AppInfo> apps = new ArrayList<>();
    ArrayList<UsageRecord> usageRecords = new ArrayList<>();
    AppListAdapter adapter;
    ListView listView;


    /**
     * Keeps only packages whose FLAG_SYSTEM bit is clear. Each entry's size is the byte length of
     * its APK file at publicSourceDir, and lastUsed stays null until onCreate fills it.
     */
    public ArrayList<AppInfo> loadInstalledApps(){
        ArrayList<AppInfo> data = new ArrayList<AppInfo>();
        String appName;
        Drawable icon;
        String packageName;
        long size;

        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                appName = p.applicationInfo.loadLabel(getPackageManager()).toString();
                packageName = p.packageName;
                icon = p.applicationInfo.loadIcon(getPackageManager());
                size = new File(p.applicationInfo.publicSourceDir).length();

                data.add(new AppInfo(appName,size,packageName,icon));
            }
        }
        return data;
    }

    /**
     * Filters by prefix alone: "com.android.x" and "com.androidx" both return false, while "a.b"
     * returns true.
     */
    public boolean isUserPackage(String packageName){
        if (packageName.startsWith("com.android"))
            return false;
        return true;
    }

    /**
     * UsageStatsManager exists only from API level 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_app);

        apps = loadInstalledApps();

        Calendar startTime = Calendar.getInstance();
        startTime.set(Calendar.DAY_OF_MONTH, 1);
        startTime.set(Calendar.MONTH, Calendar.JANUARY);
        startTime.set(Calendar.YEAR, 2012);
        Calendar endTime = Calendar.getInstance();

        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        // If the query returns nothing, no app is matched below and every app falls back to the
        // default label.
        List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, startTime.getTimeInMillis(), endTime.getTimeInMillis());
        for (UsageStats usageStats : usageStatsList) {
            if (isUserPackage(usageStats.getPackageName())) {
                usageRecords.add(new UsageRecord(usageStats.getPackageName(), usageStats.getLastTimeUsed()));
            }
        }

        // The monthly buckets come in no time order: sorted, a package's latest use is matched last
        Collections.sort(usageRecords, new Comparator<UsageRecord>() {
            @Override
            public int compare(UsageRecord a, UsageRecord b) {
                return Long.compare(a.getLastTimeUsed(), b.getLastTimeUsed());
            }
        });
        Calendar c = Calendar.getInstance();
        // Each record is checked against every app, so the cost grows with records times apps. The
        // calendar c is reused for each match, and the lastUsed text is the Date's toString form
        // of the record time, overwritten by each later matching record.
        for (int i = 0; i < usageRecords.size(); i++) {
            for (int j = 0; j < apps.size(); j++) {
                if (apps.get(j).getPackageName().compareTo(usageRecords.get(i).getPackageName())==0){
                    c.setTimeInMillis(usageRecords.get(i).getLastTimeUsed());
                    apps.get(j).setLastUsed(String.valueOf(c.getTime()));
                }
            }
        }

        // Apps without usage data get a default label
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).getLastUsed() == null){
                apps.get(i).setLastUsed("a month ago");
            }
        }

        // The adapter gets the same apps list filled above, so every row already has a lastUsed
        // value.
        adapter = new AppListAdapter(this, R.layout.application_old_row, apps);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

    }
}
