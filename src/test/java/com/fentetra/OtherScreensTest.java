/*
 * Robolectric tests of the screens opened from the main menu through BatterySaverTest.open: the
 * old-apps list, the level screen with its share texts, the level-2 event screen that saves a
 * screenshot, and two demo animation screens. Each test stores its data first (installed package
 * sizes, usage stats or an encoded cleaned total), then opens the screen and reads its views
 * directly.
 */
package com.fentetra;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.fan.DemoAnimation;
import com.fentetra.fan.DemoAnimationlist;
import com.fentetra.minh.longtimeappused.OldApp;
import com.fentetra.ui.Level2Activity;
import com.fentetra.ui.LevelActivity;
import com.fentetra.util.CleanStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.fentetra.BatterySaverTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void oldAppsListsUserAppsWithSizeAndLastUse() throws Exception {
        // The third argument is taken as the package size in bytes: 3072 and 1536 are expected as
        // "3 KB" and "1.5 KB".
        TestHost.install("com.example.game", "Game", 3 * 1024, false);
        TestHost.install("com.example.radio", "Radio", 1536, false);
        // Twenty days back. Only Game gets usage stats with this last-used time, so its row shows
        // this Date's toString, while Radio, which has no stats, shows "a month ago".
        long lastUsed = System.currentTimeMillis() - 20L * 24 * 3600 * 1000;
        UsageStatsManager usage = (UsageStatsManager) TestHost.app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_MONTHLY, ShadowUsageStatsManager.UsageStatsBuilder
                .newBuilder().setPackageName("com.example.game").setFirstTimeStamp(lastUsed - 1000)
                .setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());

        OldApp activity = open(R.id.menu_old_apps, OldApp.class);
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listView);
        Map<String, String> rows = new HashMap<>();
        // Rows are keyed by app name, so the test does not depend on list order; only laid-out
        // children are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.name)).getText().toString(),
                    ((TextView) row.findViewById(R.id.size)).getText() + " | " + ((TextView) row.findViewById(R.id.time)).getText());
        }
        assertEquals("3 KB | " + new Date(lastUsed), rows.get("Game"));
        assertEquals("1.5 KB | a month ago", rows.get("Radio"));
    }

    @Test
    public void levelShowsTheTotalCleanedAndFillsTheShareTexts() {
        // 1610612736 is 1.5 × 1024³ bytes, shown as "1.50" with the suffix "GB".
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit()
                .putString("cleaned_total", CleanStats.encode("1610612736")).commit();
        LevelActivity activity = open(R.id.menu_level, LevelActivity.class);
        assertEquals("1.50", ((TextView) activity.findViewById(R.id.tvValue)).getText().toString());
        assertEquals("GB", ((TextView) activity.findViewById(R.id.tvSuffix)).getText().toString());
        assertEquals("You cleaned the phone", ((TextView) activity.findViewById(R.id.description)).getText().toString());

        // Sharing hides the share button and fills the three share lines with the rank text.
        activity.findViewById(R.id.btnShare).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnShare).getVisibility());
        assertEquals("Me keeps the phone clean", ((TextView) activity.findViewById(R.id.tvText1)).getText().toString());
        assertEquals("Me is ranked Beginner", ((TextView) activity.findViewById(R.id.tvText2)).getText().toString());
        assertEquals("Can you beat Me?", ((TextView) activity.findViewById(R.id.tvText3)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvText2).getVisibility());

        activity.findViewById(R.id.imgClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void level2ShareSavesAScreenshotAndShowsTheEventDonePanel() {
        Level2Activity activity = open(R.id.menu_level2, Level2Activity.class);
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.relative).performClick();

        // The screenshot goes to a GPCleanerEvent folder under external storage, named by date and
        // time with a .jpg extension, and it must not be empty.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "GPCleanerEvent").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName(), shots[0].getName().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg") && shots[0].length() > 0);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear_rule).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeEventDone).getVisibility());

        activity.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoScreensShowTheirLayoutAndRunTheFrameAnimation() {
        DemoAnimation demo = open(R.id.menu_demo_animation, DemoAnimation.class);
        assertEquals(View.VISIBLE, demo.findViewById(R.id.layout_main).getVisibility());
        assertTrue(demo.findViewById(R.id.light).isShown());

        DemoAnimationlist frames = open(R.id.menu_demo_animation_list, DemoAnimationlist.class);
        AnimationDrawable animation = (AnimationDrawable) frames.findViewById(R.id.bgStart).getBackground();
        // The start background is a two-frame animation that is already running once the screen is
        // open.
        assertEquals(2, animation.getNumberOfFrames());
        assertTrue(animation.isRunning());
    }
}
