/*
 * Refills whiteApps, a list this activity owns and shares with WhiteListAdapter, from the
 * "white_list" preference in refreshList and then notifies the adapter. The add menu item puts
 * AddWhiteListFragment into fragment_container on the back stack. refreshList is public and can be
 * called again whenever the saved list changes.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.fentetra.adapter.WhiteListAdapter;
import com.fentetra.cleaner.R;
import com.fentetra.fragment.AddWhiteListFragment;
import com.fentetra.minh.app.AppInfo;
import com.fentetra.minh.app.AppUtils;

import java.util.ArrayList;

/**
 * Shows the apps of the saved "white_list" (package names joined by ';'), which the cleaners skip.
 */
public class WhiteListActivity extends AppCompatActivity {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<AppInfo> whiteApps = new ArrayList<>();
    private WhiteListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_list);
        RecyclerView whiteList = (RecyclerView) findViewById(R.id.rvWhiteList);
        whiteList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WhiteListAdapter(whiteApps, null, this);
        whiteList.setAdapter(adapter);
        // The adapter must exist before this call, since refreshList notifies it.
        refreshList();
    }

    public void refreshList() {
        whiteApps.clear();
        String savedList = PreferenceManager.getDefaultSharedPreferences(this).getString("white_list", "");
        // An empty preference splits into a single empty name; names for which getAppInfo returns
        // null are left out.
        for (String packageName : savedList.split(";")) {
            AppInfo appInfo = AppUtils.getAppInfo(this, packageName);
            if (appInfo != null) {
                whiteApps.add(appInfo);
            }
        }
        // One full notify redraws the list after the whole refill.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_white_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // The fragment is added over the container, and pressing back removes it again through
            // the back stack.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AddWhiteListFragment())
                    .addToBackStack(null)
                    .commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
