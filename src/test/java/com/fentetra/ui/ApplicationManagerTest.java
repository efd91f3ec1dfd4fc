/*
 * Drives the app-manager screen, reached from the main menu, over three installed packages: two
 * user apps and one system app. list finds a tab's fragment and its ListView, rows renders every
 * row through the adapter, and menu picks a row's popup action by app name. The tests use them to
 * check the tabs' contents, the backup, store, details and uninstall actions, and that the scan
 * dialog is dismissed when the screen is destroyed.
 */
package com.fentetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.adapter.AppArrayAdapter;
import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.fragment.PageSystemApplication;
import com.fentetra.fragment.PageUserApplication;
import com.fentetra.service.CleanerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerTest {

    /**
     * Runs the main-looper work the screen has posted, such as list loads and delivered results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The screen under test, built in setUp from the intent the main menu starts.
     */
    private FragmentActivity manager;

    @Before
    public void setUp() throws IOException {
        // Background tasks run inline, so the app list is loaded by the time idle returns.
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        // Sizes are APK bytes, so 3072, 5120 and 2048 show as 3, 5 and 2 KB. The last flag puts
        // Gamma on the system tab, as the first test checks.
        TestHost.install("com.example.alpha", "Alpha", 3072, false);
        TestHost.install("com.example.beta", "Beta", 5120, false);
        TestHost.install("com.example.gamma", "Gamma", 2048, true);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_app_manager));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup takes the screen through create to resume; the idle after it lets the scan's
        // results reach the lists.
        manager = Robolectric.buildActivity(ApplicationManagerActivity.class, intent).setup().get();
        idle();
    }

    private ListView list(Class<? extends Fragment> page) {
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                // The fragment must already have a view, so this works only for tabs the pager has
                // created.
                return (ListView) fragment.getView().findViewById(R.id.listView);
            }
        }
        // Fails the test instead of returning null when the tab's fragment is absent.
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** Each row's "name size" text, and the row of the given name. */
    private List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, so what it shows comes only from the
            // adapter's data.
            View row = listView.getAdapter().getView(i, null, listView);
            // Every row must have its icon loaded.
            assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.size)).getText());
        }
        return rows;
    }

    private void menu(ListView listView, String name, int itemId) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name)) {
                // The button opens the row's popup menu; the item is then passed straight to the
                // adapter's listener, as a tap on it would be.
                row.findViewById(R.id.btnAction).performClick();
                ((AppArrayAdapter) listView.getAdapter()).onMenuItemClick(new RoboMenuItem(itemId));
                idle();
                return;
            }
        }
        // A name with no row fails the test.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void tabsListUserAndSystemAppsWithApkSize() {
        List<String> user = rows(list(PageUserApplication.class));
        // The assertion message carries the whole list, so a failure shows what was rendered.
        assertTrue(user.toString(), user.contains("Alpha 3 KB"));
        assertTrue(user.toString(), user.contains("Beta 5 KB"));
        // Gamma must appear on the system tab only.
        assertFalse(user.toString(), user.contains("Gamma 2 KB"));
        List<String> system = rows(list(PageSystemApplication.class));
        assertTrue(system.toString(), system.contains("Gamma 2 KB"));
        assertFalse(system.toString(), system.contains("Alpha 3 KB"));
    }

    @Test
    public void rowMenuBacksUpSearchesShowsDetailsAndUninstalls() {
        ListView userList = list(PageUserApplication.class);
        menu(userList, "Alpha", R.id.action_backup);
        // The backup copies the APK into a GPCleaner folder, named by package and with the same
        // byte length as the installed one.
        File copy = new File(Environment.getExternalStorageDirectory(), "GPCleaner/com.example.alpha.apk");
        assertEquals(3072, copy.length());
        assertEquals("APK saved to " + copy.getPath(), ShadowToast.getTextOfLatestToast());

        menu(userList, "Alpha", R.id.action_search);
        // Each action starts one activity, which is taken off the queue here so the next action's
        // intent is read fresh.
        Intent search = shadowOf(manager).getNextStartedActivity();
        // The search action views the store page for the package's id.
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.alpha", search.getDataString());

        menu(userList, "Alpha", R.id.action_detail);
        Intent details = shadowOf(manager).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.alpha", details.getDataString());

        menu(userList, "Beta", R.id.action_uninstall);
        // Uninstall is started for a result, so the screen can reload when it comes back.
        Intent uninstall = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.beta", uninstall.getDataString());
        // The test removes the package itself, as the system would, before handing back RESULT_OK;
        // the reload then no longer finds it.
        shadowOf(manager.getPackageManager()).removePackage("com.example.beta");
        shadowOf(manager).receiveResult(uninstall, Activity.RESULT_OK, null);
        idle();
        List<String> user = rows(list(PageUserApplication.class));
        assertTrue(user.toString(), user.contains("Alpha 3 KB"));
        assertFalse(user.toString(), user.contains("Beta 5 KB"));
    }

    @Test
    public void leavingDuringTheScanTakesItsDialogAlong() {
        List<Runnable> scans = new ArrayList<>();
        // Background tasks are queued into this list and never run, so the scan stays in progress
        // and its dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        // A second screen from the same intent, built after the executor change so that its scan
        // is the one held back.
        ActivityController<ApplicationManagerActivity> screen = Robolectric.buildActivity(ApplicationManagerActivity.class, manager.getIntent()).setup();
        Dialog scan = ShadowDialog.getLatestDialog();
        assertTrue(scan.isShowing());
        // Destroying the screen while the scan is pending must dismiss its dialog.
        screen.pause().stop().destroy();
        assertFalse(scan.isShowing());
    }
}
