/*
 * Robolectric tests of the RAM booster. A custom ActivityManager shadow reports each process's
 * memory from a static map and records the packages passed to killBackgroundProcesses instead of
 * stopping them. setUp installs four apps, one of them a system app and one white-listed, and
 * lists six processes with 1 GB reported available. Tests open CleanRamActivity from the main menu
 * and check the listing and totals, the white-list dialog, the boost result shown by
 * CleanCompleted, the bubble's quick clean through TranperentActivity, and row recycling.
 */
package com.fentetra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.service.CleanRamService;
import com.fentetra.service.FloatingButtonClean;
import com.fentetra.ui.CleanCompleted;
import com.fentetra.ui.CleanRamActivity;
import com.fentetra.ui.MainActivity;
import com.fentetra.ui.TranperentActivity;
import com.fentetra.util.MemoryHelper;
import com.fentetra.util.SizeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamBoosterTest.ShadowRunningApps.class)
public class RamBoosterTest {
    /**
     * Computed in int and widened to long; 1,048,576 fits easily.
     */
    private static final long MB = 1024 * 1024;

    /** The device's memory per process (PSS) and the packages whose background processes were stopped. */
    @Implements(ActivityManager.class)
    public static class ShadowRunningApps extends ShadowActivityManager {
        /**
         * Both collections are static so the shadow instance and the test share them; setUp clears
         * them before each test.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        static final List<String> stopped = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Only otherPss is set, in KB, so it alone makes up each process's PSS. Unboxing a
                // pid missing from the map would throw, and every process here is registered
                // through process().
                infos[i].otherPss = pssKb.get(pids[i]);
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            stopped.add(packageName);
        }
    }

    private ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

    /**
     * Stores the size in KB, for example 150 MB becomes 153,600. The package list is the name
     * before any colon, so "com.game:remote" counts toward com.game.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int pid, long bytes) {
        ShadowRunningApps.pssKb.put(pid, (int) (bytes / 1024));
        return new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name.split(":")[0]});
    }

    @Before
    public void setUp() {
        TestHost.runTasksInline();
        TestHost.bindable(com.fentetra.service.CleanerService.class);
        TestHost.bindable(CleanRamService.class);
        ShadowRunningApps.pssKb.clear();
        ShadowRunningApps.stopped.clear();
        TestHost.install("com.game", "Game", false);
        TestHost.install("com.chat", "Chat", false);
        TestHost.install("com.android.phone", "Phone", true);
        TestHost.install("com.music", "Music", false);
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putString("white_list", "com.music;").commit();
        ActivityManager am = (ActivityManager) TestHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        // Game runs two processes; "system_server" belongs to no installed app
        shadowOf(am).setProcesses(Arrays.asList(process("com.game", 11, 150 * MB), process("com.game:remote", 12, 50 * MB),
                process("com.chat", 13, 100 * MB), process("com.android.phone", 14, 40 * MB),
                process("com.music", 15, 30 * MB), process("system_server", 16, 300 * MB)));
        // The total-RAM line shows used memory as total minus this 1024 MB, over the total.
        memory.availMem = 1024 * MB;
        shadowOf(am).setMemoryInfo(memory);
    }

    private CleanRamActivity openBooster() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu handler only records the start; the test takes that intent and builds the
        // booster activity itself.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_ram_booster));
        Intent intent = shadowOf(main).getNextStartedActivity();
        CleanRamActivity booster = Robolectric.buildActivity(CleanRamActivity.class, intent).setup().get();
        shadowOf(booster.getMainLooper()).idle();
        return booster;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out so its rows exist, then finds one by its app name; null if the row is not
     * laid out.
     */
    private static View row(CleanRamActivity booster, String label) {
        RecyclerView list = (RecyclerView) booster.findViewById(R.id.lvProcess);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.app_name).equals(label)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void uncheck(CleanRamActivity booster, String label, int answer) {
        ((CheckBox) row(booster, label).findViewById(R.id.cbKill)).setChecked(false);
        shadowOf(booster.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add " + label + " to the white list?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(answer).performClick();
        shadowOf(booster.getMainLooper()).idle();
    }

    @Test
    public void boosterListsRunningUserAppsNotWhiteListedAllCheckedWithTotals() {
        CleanRamActivity booster = openBooster();
        long total = MemoryHelper.getTotalMemory(TestHost.app());
        assertEquals(SizeFormatter.formatSize(total - 1024 * MB) + "/" + SizeFormatter.formatSize(total), text(booster.getWindow().getDecorView(), R.id.tvTotalRam));
        assertEquals(2, ((RecyclerView) booster.findViewById(R.id.lvProcess)).getAdapter().getItemCount());
        assertEquals(Formatter.formatShortFileSize(booster, 200 * MB), text(row(booster, "Game"), R.id.app_size));
        assertEquals(Formatter.formatShortFileSize(booster, 100 * MB), text(row(booster, "Chat"), R.id.app_size));
        assertTrue(((CheckBox) row(booster, "Game").findViewById(R.id.cbKill)).isChecked());
        assertTrue(((CheckBox) row(booster, "Chat").findViewById(R.id.cbKill)).isChecked());
        // The freeable amount is split into the number "300" and the unit "MB".
        assertEquals("300", text(booster.getWindow().getDecorView(), R.id.tvFreeableRam));
        assertEquals("MB", text(booster.getWindow().getDecorView(), R.id.capacity));
        assertEquals("Clean 300 MB", text(booster.getWindow().getDecorView(), R.id.btnClean));
    }

    @Test
    public void uncheckingAnAppOffersTheWhiteList() {
        CleanRamActivity booster = openBooster();
        uncheck(booster, "Chat", DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
        assertEquals("com.music;com.chat;", prefs.getString("white_list", ""));
        assertEquals(1, ((RecyclerView) booster.findViewById(R.id.lvProcess)).getAdapter().getItemCount());
        assertEquals("Clean 200 MB", text(booster.getWindow().getDecorView(), R.id.btnClean));
    }

    @Test
    public void boostStopsTheCheckedAppsAndShowsWhatItFreed() {
        CleanRamActivity booster = openBooster();
        // The negative answer unchecks Chat without white-listing it, so only Game's 200 MB
        // remains.
        uncheck(booster, "Chat", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("200", text(booster.getWindow().getDecorView(), R.id.tvFreeableRam));
        assertEquals("Clean 200 MB", text(booster.getWindow().getDecorView(), R.id.btnClean));
        booster.findViewById(R.id.btnClean).performClick();
        assertTrue(booster.isFinishing());

        Intent intent = shadowOf(booster).getNextStartedActivity();
        // The result screen receives the checked amount and the available memory as extras.
        assertEquals(200 * MB, intent.getLongExtra("freeable", 0));
        assertEquals(1024 * MB, intent.getLongExtra("valiable", 0));
        CleanCompleted completed = Robolectric.buildActivity(CleanCompleted.class, intent).setup().get();
        shadowOf(completed.getMainLooper()).idle();
        // Only the still-checked package was stopped, once, although Game runs two processes.
        assertEquals(Arrays.asList("com.game"), ShadowRunningApps.stopped);
        View screen = completed.getWindow().getDecorView();
        // Advances the looper seven seconds so the countdown ends and the finished message and
        // tick appear.
        shadowOf(completed.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, completed.findViewById(R.id.mesage).getVisibility());
        assertEquals(View.VISIBLE, completed.findViewById(R.id.tick).getVisibility());
        assertEquals(View.GONE, completed.findViewById(R.id.counter).getVisibility());
        assertEquals("200 MB", text(screen, R.id.ramCleaned));
    }

    @Test
    public void bubbleQuickCleanStopsUserAppsAndToastsWhatItFreed() {
        FloatingButtonClean bubble = FloatingBubbleTest.showBubble(FloatingBubbleTest.startApp()).get();
        FloatingBubbleTest.dropOnCentre(bubble);
        Intent intent = shadowOf(TestHost.app()).getNextStartedActivity();
        TranperentActivity quick = Robolectric.buildActivity(TranperentActivity.class, intent).setup().get();
        shadowOf(quick.getMainLooper()).idle();
        // The quick clean stops both listed user apps, Game and Chat, with no list to uncheck: 200
        // + 100 = 300 MB freed.
        assertEquals(Arrays.asList("com.game", "com.chat"), ShadowRunningApps.stopped);
        assertEquals("300 MB of RAM freed", ShadowToast.getTextOfLatestToast());
        assertTrue(quick.isFinishing());
    }

    @Test
    public void scrollingKeepsEachRowsCheckAndAsksNothing() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            TestHost.install("com.app" + i, "App" + i, false);
            // Replaces the setUp processes with pids 21 to 28 of 1 to 8 MB each, 36 MB in total;
            // unchecking App8 (8 MB) leaves 28 MB.
            processes.add(process("com.app" + i, 20 + i, i * MB));
        }
        shadowOf((ActivityManager) TestHost.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        CleanRamActivity booster = openBooster();
        uncheck(booster, "App8", DialogInterface.BUTTON_NEGATIVE);
        int shown = ShadowDialog.getShownDialogs().size();
        TestHost.scrollDownAndBack((RecyclerView) booster.findViewById(R.id.lvProcess));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("Clean 28 MB", text(booster.getWindow().getDecorView(), R.id.btnClean));
    }
}
