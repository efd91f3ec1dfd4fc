/*
 * Tests the white-list screen under Robolectric. Each test opens it from the main activity's menu,
 * lays out its RecyclerView so the rows exist, and reads the app names those rows show. setUp
 * installs three apps and binds the cleaner service. Every test writes or reads the white_list
 * preference, a list of package names each ending in a semicolon, before or after using the
 * screen. The tests cover showing saved entries, adding apps from the all-apps list, and removing
 * an app through a confirmation dialog.
 */
package com.fentetra.ui;

import static com.fentetra.ui.ApplicationManagerTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws IOException {
        TestHost.bindable(CleanerService.class);
        TestHost.install("com.example.alpha", "Alpha", 10, false);
        TestHost.install("com.example.beta", "Beta", 10, false);
        TestHost.install("com.example.delta", "Delta", 10, false);
        // This is the default store the screen reads and writes under the key white_list, which
        // the assertions below depend on.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Opens the screen through the main activity's menu item, so WhiteListActivity is built with
     * the intent that MainActivity started. It then calls idle() before any row is read.
     */
    private Activity openWhiteList() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_white_list));
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity whiteList = Robolectric.buildActivity(WhiteListActivity.class, intent).setup().get();
        idle();
        return whiteList;
    }

    /** The rows a list shows, by name; each row has an icon. */
    private static List<View> rows(RecyclerView list, List<String> names) {
        // RecyclerView only creates child rows during layout, so the list is measured and laid out
        // at a fixed 480 by 2000 pixels. Rows that would fall below that height never become
        // children and are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        // Rows and names are filled in the same child order, so an index found in names with
        // indexOf selects the matching row, as the tests below do.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
            names.add(((TextView) row.findViewById(R.id.app_name)).getText().toString());
            rows.add(row);
        }
        return rows;
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        rows((RecyclerView) activity.findViewById(R.id.rvWhiteList), names);
        return names;
    }

    @Test
    public void listsSavedAppsStillInstalled() {
        // The saved string includes a package that setUp never installed. Only two names are
        // expected, which shows that entries without an installed app are left out.
        prefs.edit().putString("white_list", "com.example.alpha;com.example.removed;com.example.delta;").commit();
        List<String> names = names(openWhiteList());
        assertEquals(2, names.size());
        assertTrue(names.contains("Alpha") && names.contains("Delta"));
    }

    @Test
    public void addSavesCheckedUserApps() {
        Activity activity = openWhiteList();
        // Nothing is saved before opening in this test, so the white list starts with no rows.
        assertEquals(0, names(activity).size());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        idle();
        List<String> offered = new ArrayList<>();
        List<View> rows = rows((RecyclerView) activity.findViewById(R.id.rvAllApps), offered);
        // Uses containsAll rather than equality, so other installed apps may also be offered. The
        // list itself is passed as the failure message.
        assertTrue(offered.toString(), offered.containsAll(java.util.Arrays.asList("Alpha", "Beta", "Delta")));
        ((CheckBox) rows.get(offered.indexOf("Alpha")).findViewById(R.id.cbKill)).performClick();
        ((CheckBox) rows.get(offered.indexOf("Delta")).findViewById(R.id.cbKill)).performClick();
        activity.findViewById(R.id.btnApply).performClick();
        idle();
        assertNull(activity.findViewById(R.id.rvAllApps));
        assertEquals("com.example.alpha;com.example.delta;", prefs.getString("white_list", ""));
        List<String> names = names(activity);
        assertEquals(2, names.size());
        assertTrue(names.contains("Alpha") && names.contains("Delta"));
    }

    @Test
    public void tapAsksAndRemovesApp() {
        prefs.edit().putString("white_list", "com.example.alpha;com.example.delta;").commit();
        Activity activity = openWhiteList();
        List<String> names = new ArrayList<>();
        // Tapping a row opens a confirmation dialog that names the app, and its positive button
        // removes that app.
        rows((RecyclerView) activity.findViewById(R.id.rvWhiteList), names).get(names.indexOf("Alpha")).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Alpha"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.example.delta;", prefs.getString("white_list", ""));
        assertEquals(java.util.Collections.singletonList("Delta"), names(activity));
        // Reopening from the menu shows that the removal was saved, not only applied to the list
        // already open.
        assertEquals(java.util.Collections.singletonList("Delta"), names(openWhiteList()));
    }
}
