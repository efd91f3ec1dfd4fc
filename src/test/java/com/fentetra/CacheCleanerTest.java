/*
 * Robolectric tests of the cache cleaner screen. setUp installs four apps, writes cache files of
 * known sizes under external storage and white-lists one of them. Each test then starts
 * MainActivity, idles its main looper and lays out the list so the scanned rows exist as child
 * views. The tests check rows, the clean button text, white-list dialogs, which files are deleted,
 * the stored cleaning statistics and the broadcast sent after a clean. Tests that need other
 * stored state write it into the preferences before calling start().
 */
package com.fentetra;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.ui.MainActivity;
import com.fentetra.util.CleanStats;
import com.fentetra.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
    /**
     * Default preferences of the test application, fetched in setUp; tests write the white list
     * and statistics here before the activity reads them.
     */
    private SharedPreferences prefs;

    /**
     * Writes a zero-filled file of the given size, named "c" plus the size, into the package's
     * cache folder; for example 10240 bytes gives "c10240", so repeating a call rewrites the same
     * file.
     */
    static File cacheFile(String packageName, int bytes) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
        // The result of mkdirs is ignored because the folder may already exist from an earlier
        // call.
        folder.mkdirs();
        File file = new File(folder, "c" + bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
        TestHost.install("com.alpha", "Alpha", false);
        TestHost.install("com.beta", "Beta", false);
        TestHost.install("com.gamma", "Gamma", false);
        TestHost.install("com.delta", "Delta", false);
        // Alpha gets 10 KB, Beta 200 KB and Gamma an empty cache folder; Delta's 5 KB is
        // white-listed below, so a scan should list only Beta and Alpha, 210 KB together.
        cacheFile("com.alpha", 10 * 1024);
        cacheFile("com.beta", 200 * 1024);
        new File(Environment.getExternalStorageDirectory(), "Android/data/com.gamma/cache").mkdirs();
        cacheFile("com.delta", 5 * 1024);
        // The white list is semicolon-terminated package names; later appends keep that form, for
        // example "com.delta;com.alpha;".
        prefs.edit().putString("white_list", "com.delta;").commit();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted during setup, so the scan
        // results are in the views on return.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    /** The rows the user sees: name, size text and check of each. */
    static List<View> rows(MainActivity activity) {
        // A fixed measure and layout make the RecyclerView create its child views; only rows that
        // fit in the 2000-pixel height are returned.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsCachesBySizeAllChecked() {
        MainActivity activity = start();
        List<View> rows = rows(activity);
        // The rows are sorted largest first, so Beta at 200 KB comes before Alpha at 10 KB.
        assertEquals(2, rows.size());
        assertEquals("Beta", text(rows.get(0), R.id.app_name));
        assertEquals("Alpha", text(rows.get(1), R.id.app_name));
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.cbKill)).isChecked());
        assertTrue(((CheckBox) rows.get(1).findViewById(R.id.cbKill)).isChecked());
        // The button shows the checked total: 200 KB + 10 KB = 210 KB.
        assertEquals("Clean 210 KB", ((Button) activity.findViewById(R.id.btnClean)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void cleanDeletesCheckedCachesOnly() throws IOException {
        // Pins Robolectric's clock to wall-clock time so the stored last-clean time and the day
        // boundaries agree.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // The last clean is three days back with 60 KB already stored. Today's count should then
        // be only this clean, 200 KB, and the total 60 + 200 = 260 KB.
        prefs.edit().putLong("time_last_clean", System.currentTimeMillis() - 3 * DateUtils.DAY_IN_MILLIS)
                .putString("cleaned_total", CleanStats.encode("" + 60 * 1024)).commit();
        // Rewrites Alpha's cache file to keep a handle for checking that it survives.
        File alpha = cacheFile("com.alpha", 10 * 1024);
        MainActivity activity = start();
        // Row 1 is Alpha; unchecking it raises a dialog, and the negative answer leaves it
        // unchecked without white-listing it, so the button drops to 200 KB.
        rows(activity).get(1).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        Button clean = (Button) activity.findViewById(R.id.btnClean);
        assertEquals("Clean 200 KB", clean.getText().toString());

        clean.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(alpha.exists());
        // Beta's cache folder is kept but left with no files.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Android/data/com.beta/cache").list().length);
        assertFalse(clean.isEnabled());
        assertEquals(TestHost.app().getString(R.string.cleaned), ShadowToast.getTextOfLatestToast());
        assertEquals(200 * 1024, CleanStats.getCleanedToday(prefs));
        assertEquals(260 * 1024, CleanStats.getCleanedTotal(prefs));
        assertTrue(prefs.getLong("time_last_clean", 0) > 0);
        assertEquals("action_cleaned", shadowOf(TestHost.app()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void uncheckedAppGoesToTheWhiteListAndIsNotScannedAgain() {
        MainActivity activity = start();
        // The positive answer appends com.alpha to the white list and removes the row, leaving
        // only Beta.
        rows(activity).get(1).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("com.delta;com.alpha;", prefs.getString("white_list", ""));
        assertEquals(1, rows(activity).size());

        // A fresh activity scans again and still excludes Alpha, since the white list was stored.
        assertEquals(1, rows(start()).size());
    }

    @Test
    public void nothingToCleanShowsTheEmptyView() {
        // Every package with a non-empty cache is white-listed and Gamma's cache is empty, so the
        // scan finds nothing.
        prefs.edit().putString("white_list", "com.alpha;com.beta;com.delta;").commit();
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals("Clean 0 B", ((Button) activity.findViewById(R.id.btnClean)).getText().toString());
    }

    @Test
    public void scrollingKeepsEachRowsCheckAndAsksNothing() throws IOException {
        // Adds eight apps with caches of 1 to 8 KB, which brings the total to 210 + 36 = 246 KB.
        for (int i = 1; i <= 8; i++) {
            TestHost.install("com.app" + i, "App" + i, false);
            cacheFile("com.app" + i, i * 1024);
        }
        MainActivity activity = start();
        List<View> rows = rows(activity);
        // The last laid-out row is the smallest, App1 at 1 KB, so unchecking it gives 245 KB.
        rows.get(rows.size() - 1).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        // Scrolling rebinds recycled rows; neither the dialog count nor the total may change.
        TestHost.scrollDownAndBack((RecyclerView) activity.findViewById(R.id.recycler_view));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("Clean 245 KB", ((Button) activity.findViewById(R.id.btnClean)).getText().toString());
    }

    @Test
    public void cachesOverTwoGigabytesApartSortBySize() throws IOException {
        File big = cacheFile("com.gamma", 0);
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 5 << 29 is 2,684,354,560 bytes, which is above Integer.MAX_VALUE. The ordering must
            // therefore hold for sizes beyond int range.
            file.setLength(5L << 29); // 2.5 GB, sparse
        }
        assertEquals("Gamma", text(rows(start()).get(0), R.id.app_name));
    }

    @Test
    public void cleanFinishingAfterTheScreenClosedStillCounts() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(screen.get().getMainLooper()).idle();
        // Clean is clicked and the activity is destroyed before the looper runs, so the cleaning
        // result arrives after the screen has closed.
        screen.get().findViewById(R.id.btnClean).performClick();
        screen.pause().stop().destroy();
        shadowOf(screen.get().getMainLooper()).idle();
        // No earlier total was stored, so the total equals this clean: 200 KB + 10 KB.
        assertEquals(210 * 1024, CleanStats.getCleanedTotal(prefs));
        assertEquals("action_cleaned", shadowOf(TestHost.app()).getBroadcastIntents().get(0).getAction());
    }
}
