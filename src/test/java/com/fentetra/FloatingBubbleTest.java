/*
 * Robolectric tests of the floating bubble service. Starting MainActivity starts
 * FloatingButtonClean; the test builds that service from the recorded intent and finds its overlay
 * windows through the shadow window manager. Synthetic touch sequences then drive it to check the
 * RAM percentage, drops on the centre and at the bottom, restarts after boot, the alarm and
 * screen-on, and the spinning ring. The service's static fields are reset by reflection in setUp
 * and before each gesture, because they outlive a single service instance. RamBoosterTest reuses
 * startApp, showBubble and dropOnCentre.
 */
package com.fentetra;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.service.FloatingButtonClean;
import com.fentetra.service.ScreenOnService;
import com.fentetra.ui.MainActivity;
import com.fentetra.ui.TranperentActivity;
import com.fentetra.util.MemoryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingBubbleTest {

    @Before
    public void setUp() {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        // the bubble keeps its counters in statics: each test starts as a fresh install
        ReflectionHelpers.setStaticField(FloatingButtonClean.class, "dragCloseCount", 0);
        ReflectionHelpers.setStaticField(FloatingButtonClean.class, "inHole", false);
    }

    /** Starts the app and hands back the intent it started the bubble with. */
    static Intent startApp() {
        // Only the side effect is needed: idling the looper lets the activity start its services,
        // which Robolectric records rather than runs.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(TestHost.app().getMainLooper()).idle();
        return nextStartedService(FloatingButtonClean.class);
    }

    /** The next service start for that class (others' starts skipped), or null. */
    static Intent nextStartedService(Class<?> service) {
        Intent intent;
        // getNextStartedService removes each intent from the queue, so starts of other services
        // skipped here are gone for later calls.
        while ((intent = shadowOf(TestHost.app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    static ServiceController<FloatingButtonClean> showBubble(Intent intent) {
        // Builds a new service instance from the intent, then calls create and startCommand with
        // flags 0 and start id 1.
        ServiceController<FloatingButtonClean> bubble = Robolectric.buildService(FloatingButtonClean.class, intent)
                .create().startCommand(0, 1);
        shadowOf(TestHost.app().getMainLooper()).idle();
        return bubble;
    }

    static ShadowWindowManagerImpl windows(FloatingButtonClean service) {
        // The shadow records every view added to the service's window manager, which is how the
        // tests find the overlay windows.
        return Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
    }

    /** The bubble window (the one holding the button) or null. */
    static View bubbleView(FloatingButtonClean service) {
        // Returns the first window that contains the button; after the service removes it, null is
        // returned.
        for (View view : windows(service).getViews()) {
            if (view.findViewById(R.id.btn) != null) {
                return view;
            }
        }
        return null;
    }

    /** Drags the bubble by its corner to (x, y) and lets go, more than a second after the last touch (no double tap). */
    static void drag(FloatingButtonClean service, int x, int y) {
        // A zero last-tap time makes the previous tap look long past, so this down is not taken as
        // a second tap.
        ReflectionHelpers.setStaticField(FloatingButtonClean.class, "lastTapTime", 0L);
        View bubble = bubbleView(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        long t = SystemClock.uptimeMillis();
        // Down starts at the window's own position; the move and up land on the target 100 and 200
        // ms later.
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, params.x, params.y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(TestHost.app().getMainLooper()).idle();
    }

    static void dropOnCentre(FloatingButtonClean service) {
        Display display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        View button = bubbleView(service).findViewById(R.id.btn);
        // Places the button's centre on the display's centre; for example, a 480 px wide display
        // and a 100 px button give x = 240 - 50 = 190.
        drag(service, display.getWidth() / 2 - button.getWidth() / 2, display.getHeight() / 2 - button.getHeight() / 2);
    }

    /** Holds the button at (x, y) for two moves, as a resting finger does, lets go, and hands back the ring shown meanwhile. */
    static ImageView holdAndLetGo(FloatingButtonClean service, int x, int y) {
        ReflectionHelpers.setStaticField(FloatingButtonClean.class, "lastTapTime", 0L);
        View bubble = bubbleView(service);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        long t = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, params.x, params.y, 0));
        // The ring is looked up after the down, and the last window holding R.id.circle wins; null
        // if none is shown.
        ImageView ring = null;
        for (View view : windows(service).getViews()) {
            if (view.findViewById(R.id.circle) != null) ring = view.findViewById(R.id.circle);
        }
        for (int move = 1; move <= 3; move++) {
            // Moves 1 and 2 repeat the same point and move 3 is the up, with the looper idled
            // after each.
            bubble.dispatchTouchEvent(MotionEvent.obtain(t, t + move * 100, move < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(TestHost.app().getMainLooper()).idle();
        }
        return ring;
    }

    /** Whether something still spins the ring most of a second after the button was let go. */
    static boolean stillSpins(ImageView ring) throws InterruptedException {
        // Clearing first means that only an animation started after the release is counted.
        ring.clearAnimation();
        // Real view animations run on elapsed real time, so the thread actually sleeps before the
        // looper is idled.
        Thread.sleep(700);
        shadowOf(TestHost.app().getMainLooper()).idle();
        return ring.getAnimation() != null;
    }

    @Test
    public void appStartsBubbleShowingRamInUseAndItStopsWhenDisabled() {
        ActivityManager am = (ActivityManager) TestHost.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A quarter of total memory available means 75% in use, which the bubble shows as "75%".
        memory.availMem = MemoryHelper.getTotalMemory(TestHost.app()) / 4;
        shadowOf(am).setMemoryInfo(memory);

        Intent intent = startApp();
        ServiceController<FloatingButtonClean> bubble = showBubble(intent);
        assertEquals("75%", ((TextView) bubbleView(bubble.get()).findViewById(R.id.ramUsed)).getText().toString());

        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putBoolean("enable_widget", false).commit();
        // With the widget disabled in preferences, the next start command removes the window and
        // stops the service.
        bubble.startCommand(0, 2);
        assertNull(bubbleView(bubble.get()));
        assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
    }

    @Test
    public void dropOnCentreOpensQuickCleanThreeTimesInFourAndDropAtBottomTwiceTurnsBubbleOff() {
        Intent intent = startApp();
        // A new service instance is built for each drop, so the count of drops survives only in
        // the statics reset in setUp. The first three drops open TranperentActivity with
        // open_by_service set, and the fourth opens MainActivity.
        for (int drop = 1; drop <= 4; drop++) {
            ServiceController<FloatingButtonClean> bubble = showBubble(intent);
            dropOnCentre(bubble.get());
            Intent opened = shadowOf(TestHost.app()).getNextStartedActivity();
            if (drop < 4) {
                assertEquals(TranperentActivity.class.getName(), opened.getComponent().getClassName());
                assertTrue(opened.getBooleanExtra("open_by_service", false));
            } else {
                assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            }
            assertNull(bubbleView(bubble.get()));
            assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
        }

        // A drop at the bottom left turns the bubble off: after the first drop enable_widget is
        // still true, after the second it is false.
        for (int drop = 1; drop <= 2; drop++) {
            ServiceController<FloatingButtonClean> bubble = showBubble(intent);
            Display display = ((WindowManager) bubble.get().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            drag(bubble.get(), 0, display.getHeight() - 10);
            assertNull(bubbleView(bubble.get()));
            assertTrue(shadowOf(bubble.get()).isStoppedBySelf());
            assertEquals(drop == 1, PreferenceManager.getDefaultSharedPreferences(TestHost.app()).getBoolean("enable_widget", true));
        }
        // Neither bottom drop opened any activity.
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
    }

    @Test
    public void bootAlarmAndScreenOnBringTheBubbleBack() throws Exception {
        Intent intent = startApp();
        showBubble(intent);
        // The screen watcher's intent was recorded along with the bubble's, so it is kept for
        // building that service later.
        Intent screenWatch = nextStartedService(ScreenOnService.class);

        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(TestHost.app().getMainLooper()).idle();
        assertNotNull(nextStartedService(FloatingButtonClean.class));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm repeats every fifteen minutes; sending its PendingIntent must start the bubble
        // again.
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(TestHost.app().getMainLooper()).idle();
        assertNotNull(nextStartedService(FloatingButtonClean.class));

        Robolectric.buildService(ScreenOnService.class, screenWatch).create().startCommand(0, 1);
        // Creating ScreenOnService alone starts no bubble; only the screen-on broadcast that
        // follows does.
        assertNull(nextStartedService(FloatingButtonClean.class));
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(TestHost.app().getMainLooper()).idle();
        assertNotNull(nextStartedService(FloatingButtonClean.class));
    }

    @Test
    public void ringStopsSpinningWhenLetGoInTheHoleAndWhenTheNextBubbleIsLetGoElsewhere() throws Exception {
        // the ring's window root spins too, which Robolectric's own animation runner can't step: let the view run them
        ShadowView.setUseRealViewAnimations(true);
        try {
            ringStopsSpinning();
        } finally {
            // The flag is static, so it is restored even when the test fails, to keep it from
            // leaking into other tests.
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private void ringStopsSpinning() throws InterruptedException {
        Intent intent = startApp();
        FloatingButtonClean bubble = showBubble(intent).get();
        Display display = ((WindowManager) bubble.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        View button = bubbleView(bubble).findViewById(R.id.btn);
        // Holding at the display centre and letting go there stops the service, and its ring must
        // stop spinning too.
        ImageView ring = holdAndLetGo(bubble, display.getWidth() / 2 - button.getWidth() / 2, display.getHeight() / 2 - button.getHeight() / 2);
        assertTrue(shadowOf(bubble).isStoppedBySelf());
        assertFalse("hole ring spins on after the bubble stopped", stillSpins(ring));

        // The second bubble is let go at the top-left corner, away from the centre.
        bubble = showBubble(intent).get();
        assertFalse("ring spins on after the button was let go", stillSpins(holdAndLetGo(bubble, 0, 0)));
    }
}
