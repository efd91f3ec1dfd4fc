/*
 * Lists running non-system apps that are not white-listed, each checked, through a
 * RunningAppListAdapter that shares the runningApps list. Unchecking goes through that adapter's
 * white list dialog, so rows can be removed from the shared list. Save copies the checked apps to
 * selectedApps, stops their background processes and starts the overlay services with the count.
 * When the "EMPTY_LISTVIEW" broadcast arrives, the list is cleared.
 */
package com.fentetra.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.fentetra.adapter.RunningAppListAdapter;
import com.fentetra.app.AppItem;
import com.fentetra.cleaner.R;
import com.fentetra.service.FloatingViewAccessibilityService;
import com.fentetra.service.FloatingViewAccessibilityServiceOpen;
import com.fentetra.util.AppFolders;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running user apps, all checked; saving stops the checked ones while the overlay counts them.
 */
public class BatterySaveActivity extends AppCompatActivity {

    /**
     * The apps of the last save, whose icons the overlay of FloatingViewAccessibilityService shows.
     */
    public static List<AppItem> selectedApps = new ArrayList<>();

    /**
     * The same list object is handed to the adapter, so loads, removals by the adapter and the
     * clear in EmptyListReceiver all show in the list view after a notify.
     */
    private List<AppItem> runningApps = new ArrayList<>();
    private RunningAppListAdapter appAdapter;
    private ListView appList;
    private Button saveButton;
    private EmptyListReceiver emptyListReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_save);
        setTitle(R.string.menu_battery_saver);

        // Filled before the adapter is built, so the first layout already shows the apps without a
        // notify.
        loadRunningApps();
        appAdapter = new RunningAppListAdapter(this, R.layout.list_item_app2, runningApps);
        appList = (ListView) findViewById(R.id.lvApps);
        appList.setAdapter(appAdapter);

        saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBattery();
            }
        });

        // The overlay service sends this when its run ends: the listed apps have been stopped
        emptyListReceiver = new EmptyListReceiver();
        registerReceiver(emptyListReceiver, new IntentFilter("EMPTY_LISTVIEW"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver still registered when the activity
        // is destroyed would be leaked.
        unregisterReceiver(emptyListReceiver);
        super.onDestroy();
    }

    private void loadRunningApps() {
        PackageManager packageManager = getPackageManager();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String whiteList = prefs.getString("white_list", "");
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            // The process name is used as the package name; a name with a ":" suffix is not a
            // package, so it lands in the catch and is skipped.
            String packageName = process.processName;
            ApplicationInfo info;
            try {
                info = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A process not named after an installed package
                continue;
            }
            // The white list test searches the stored text, so a package is skipped when its name
            // appears anywhere in it, as "com.a" does inside "com.ab;".
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || packageName.equals(getPackageName())
                    || whiteList.contains(packageName)) {
                continue;
            }
            AppItem item = new AppItem();
            item.label = info.loadLabel(packageManager).toString();
            item.name = packageName;
            item.packageName = packageName;
            item.icon = info.loadIcon(packageManager);
            item.selected = true;
            runningApps.add(item);
        }
    }

    private void saveBattery() {
        // A new list object each time, so the overlay reads only the apps of this save.
        selectedApps = new ArrayList<>();
        for (AppItem item : runningApps) {
            if (item.selected) {
                selectedApps.add(item);
            }
        }
        // With nothing checked, no service is started and nothing is stopped.
        if (selectedApps.isEmpty()) {
            Toast.makeText(this, R.string.battery_no_app_selected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Raised before either service is started.
        AppFolders.isForceStopping = true;
        startService(new Intent(this, FloatingViewAccessibilityServiceOpen.class));

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (AppItem item : selectedApps) {
            activityManager.killBackgroundProcesses(item.packageName);
        }

        Intent intent = new Intent(this, FloatingViewAccessibilityService.class);
        intent.putExtra("count_app", selectedApps.size());
        startService(intent);
    }

    class EmptyListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared in place: the adapter still holds the same list object, so
            // notifyDataSetChanged is enough to empty the view.
            runningApps.clear();
            appAdapter.notifyDataSetChanged();
        }
    }
}
