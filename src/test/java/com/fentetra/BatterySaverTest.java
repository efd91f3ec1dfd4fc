/*
 * Robolectric tests of the battery saver and toolbox screens, each reached through the main
 * activity's menu. They fake running processes and installed apps, then check which apps the saver
 * lists and what Save stops and starts. They also check how the accessibility overlays count
 * stopped apps and hand off to the completion and toolbox screens, and how the toolbox drives the
 * torch, camera and calculator. Shared static state such as BatterySaveActivity.selectedApps and
 * FlashState.flashOn, and the views in the shadow window manager, are read directly.
 */
package com.fentetra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.app.AppItem;
import com.fentetra.broadcast.BroadcastNotification;
import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.service.FloatingViewAccessibilityService;
import com.fentetra.service.FloatingViewAccessibilityServiceOpen;
import com.fentetra.ui.BatteryCompletedActivity;
import com.fentetra.ui.BatterySaveActivity;
import com.fentetra.ui.MainActivity;
import com.fentetra.ui.ToolBoxActivity;
import com.fentetra.util.FlashState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverTest {

    /**
     * The shadow of this manager supplies the fake process list and records the last package whose
     * background processes were killed.
     */
    private final ActivityManager activityManager =
            (ActivityManager) TestHost.app().getSystemService(Context.ACTIVITY_SERVICE);

    /**
     * Clicks the menu item on a freshly set up main activity and asserts that the started intent
     * targets the expected screen. It then builds that screen from the same intent. Services
     * started so far are cleared, so later getNextStartedService checks do not see them.
     */
    static <T extends Activity> T open(int menuId, Class<T> screen) {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(menuId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        shadowOf(main).clearStartedServices();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Replaces the fake process list. Each package becomes one process with that package's name,
     * pid 0, and that package as its only package list entry.
     */
    private void run(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String packageName : packages) {
            processes.add(new ActivityManager.RunningAppProcessInfo(packageName, 0, new String[]{packageName}));
        }
        shadowOf(activityManager).setProcesses(processes);
    }

    /**
     * Package names in adapter order, which is the order the list shows them.
     */
    private static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AppItem) list.getAdapter().getItem(i)).packageName);
        }
        return names;
    }

    /** Three running user apps are listed checked; the chat app is unchecked (Cancel in the prompt) and Save is pressed. */
    private BatterySaveActivity saveMapsAndMusic() {
        TestHost.install("com.example.maps", "Maps", false);
        TestHost.install("com.example.music", "Music", false);
        TestHost.install("com.example.chat", "Chat", false);
        // All three are non-system apps reported as running.
        run("com.example.maps", "com.example.music", "com.example.chat");
        BatterySaveActivity activity = open(R.id.menu_battery_saver, BatterySaveActivity.class);
        // Runs posted main-thread work so the list has its rows before they are read.
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lvApps);
        // Every row starts with the check drawable, so each listed app begins selected.
        for (int i = 0; i < 3; i++) {
            ImageView check = (ImageView) list.getChildAt(i).findViewById(R.id.cbKill);
            assertEquals(R.drawable.ic_check, shadowOf(check.getBackground()).getCreatedFromResId());
        }
        // Row 2 is taken to be the chat app, the order the processes were given to run.
        list.getChildAt(2).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();
        return activity;
    }

    @Test
    public void saveStopsTheCheckedAppsAndStartsTheOverlays() {
        BatterySaveActivity activity = saveMapsAndMusic();

        // Save starts two services in order: the step overlay first, then the counting overlay
        // with the number of apps to stop.
        Intent step = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingViewAccessibilityServiceOpen.class.getName(), step.getComponent().getClassName());
        Intent run = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingViewAccessibilityService.class.getName(), run.getComponent().getClassName());
        // The count is two, maps and music, because chat was unchecked.
        assertEquals(2, run.getIntExtra("count_app", 0));
        assertEquals(2, BatterySaveActivity.selectedApps.size());
        assertEquals("com.example.maps", BatterySaveActivity.selectedApps.get(0).packageName);
        // the last process stopped is the music app's: the unchecked chat app was left running
        assertEquals("com.example.music", shadowOf(activityManager).getBackgroundPackage());

        // the step overlay closes on a tap
        ServiceController<FloatingViewAccessibilityServiceOpen> note =
                Robolectric.buildService(FloatingViewAccessibilityServiceOpen.class, step).create();
        // The overlay is the view most recently added to the window manager, here the one added
        // when the step service was created.
        View overlay = overlay();
        overlay.performClick();
        assertFalse(windowViews().contains(overlay));
        // One tap both removes the view from the window and makes the service stop itself.
        assertTrue(shadowOf(note.get()).isStoppedBySelf());
    }

    /**
     * Views added through the app's window manager, as the Robolectric shadow records them. The
     * overlays are found here because they belong to no activity.
     */
    private static List<View> windowViews() {
        WindowManager windowManager = (WindowManager) TestHost.app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private static View overlay() {
        return windowViews().get(windowViews().size() - 1);
    }

    /**
     * Kept so a test can inspect the battery saver's list after the overlay has ended.
     */
    private BatterySaveActivity saver;

    /** Saves two of three apps, starts the overlay as the system would, and lets it run while the condition is false. */
    private ServiceController<FloatingViewAccessibilityService> runOverlayWhile(Condition condition) {
        saver = saveMapsAndMusic();
        // Skips the step overlay's intent; the next intent belongs to the counting overlay, which
        // is created and started as the system would.
        shadowOf(saver).getNextStartedService();
        ServiceController<FloatingViewAccessibilityService> service = Robolectric
                .buildService(FloatingViewAccessibilityService.class, shadowOf(saver).getNextStartedService())
                .create().startCommand(0, 1);
        // Advances the main looper in 10 ms steps for as long as holds() returns true. The cap of
        // 3000 steps, 30 s of fake time, ends the wait even if the overlay never reaches the
        // expected state.
        for (int i = 0; i < 3000 && condition.holds(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return service;
    }

    /**
     * Polled after each looper step; true means keep waiting.
     */
    interface Condition {
        boolean holds();
    }

    @Test
    public void overlayCountsTheAppsThenShowsCompletedAndToolbox() {
        // Only changes of the status text and icon are recorded, so the lists hold the sequence of
        // states rather than one entry per poll.
        final List<String> texts = new ArrayList<>();
        final List<Drawable> icons = new ArrayList<>();
        ServiceController<FloatingViewAccessibilityService> service = runOverlayWhile(new Condition() {
            @Override
            public boolean holds() {
                String text = ((TextView) overlay().findViewById(R.id.tvSaving)).getText().toString();
                Drawable icon = ((ImageView) overlay().findViewById(R.id.imgIcon)).getDrawable();
                if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text)) texts.add(text);
                if (icon != null && (icons.isEmpty() || icons.get(icons.size() - 1) != icon)) icons.add(icon);
                // Keeps waiting until the overlay starts its first activity.
                return shadowOf(TestHost.app()).peekNextStartedActivity() == null;
            }
        });
        // The text moves from the starting message to one count per stopped app. The icons match
        // the two selected apps in list order.
        assertEquals(Arrays.asList("Stopping apps", "1/2", "2/2"), texts);
        assertEquals(Arrays.asList(BatterySaveActivity.selectedApps.get(0).icon, BatterySaveActivity.selectedApps.get(1).icon), icons);

        // The toolbox opens first and the service stops itself. Only destroying the service then
        // starts the completion screen.
        assertEquals(ToolBoxActivity.class.getName(),
                shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        Intent completed = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(BatteryCompletedActivity.class.getName(), completed.getComponent().getClassName());
        BatteryCompletedActivity done = Robolectric.buildActivity(BatteryCompletedActivity.class, completed).setup().get();
        // The message counts the two apps stopped, maps and music.
        assertEquals("2 apps stopped to save battery", ((TextView) done.findViewById(R.id.tvSaved)).getText().toString());
    }

    @Test
    public void overlayExitReturnsToTheBatterySaverWithTheAppsCountedSoFar() {
        // Waits only until the first app icon appears, so Exit is pressed after a single app has
        // been counted.
        ServiceController<FloatingViewAccessibilityService> service = runOverlayWhile(new Condition() {
            @Override
            public boolean holds() {
                return ((ImageView) overlay().findViewById(R.id.imgIcon)).getDrawable() == null;
            }
        });
        // Exit reopens the battery saver and stops the service. Destroying the service then starts
        // one more intent, whose save extra holds the apps counted so far.
        overlay().findViewById(R.id.btnExit).performClick();
        Intent back = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(BatterySaveActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(1, shadowOf(TestHost.app()).getNextStartedActivity().getIntExtra("save", -1));
        // the overlay's end empties the battery saver's list
        shadowOf(getMainLooper()).idle();
        assertEquals(0, ((ListView) saver.findViewById(R.id.lvApps)).getAdapter().getCount());
    }

    /**
     * Installs a non-system app with a launcher activity named after the package plus ".Main". If
     * an action is given, a second intent filter makes the same activity answer that action and
     * category, so the toolbox's lookups can resolve it.
     */
    private static void installTool(String packageName, String action, String category) {
        TestHost.install(packageName, packageName, false);
        PackageManager packageManager = TestHost.app().getPackageManager();
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(packageManager).addActivityIfNotPresent(component);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packageManager).addIntentFilterForActivity(component, launcher);
        if (action != null) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(category);
            shadowOf(packageManager).addIntentFilterForActivity(component, filter);
        }
    }

    @Test
    public void toolboxTogglesTheTorchAndOpensCameraAndCalculator() throws Exception {
        // The camera app also handles image capture; the calculator app has only a launcher
        // filter.
        installTool("com.example.snap", MediaStore.ACTION_IMAGE_CAPTURE, Intent.CATEGORY_DEFAULT);
        installTool("com.example.calculator2", null, null);
        ToolBoxActivity toolbox = open(R.id.menu_toolbox, ToolBoxActivity.class);

        toolbox.findViewById(R.id.btnFlash).performClick();
        shadowOf(getMainLooper()).idle();
        // The torch camera sits in a private static field of BroadcastNotification, so it is read
        // by reflection.
        Camera camera = ReflectionHelpers.getStaticField(BroadcastNotification.class, "camera");
        // Torch on means torch flash mode, a running preview and the shared flag set; the second
        // tap must release the camera and clear the flag.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(FlashState.flashOn);
        toolbox.findViewById(R.id.btnFlash).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(camera).isReleased());
        assertFalse(FlashState.flashOn);

        // Each tool must launch the activity of the package installed for it.
        toolbox.findViewById(R.id.btnCamera).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("com.example.snap", shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getPackageName());
        toolbox.findViewById(R.id.btnCalculator).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("com.example.calculator2", shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void calculatorToolWithoutACalculatorSaysSo() {
        // No tool apps are installed here, so the calculator has nothing to open.
        ToolBoxActivity toolbox = open(R.id.menu_toolbox, ToolBoxActivity.class);
        toolbox.findViewById(R.id.btnCalculator).performClick();
        shadowOf(getMainLooper()).idle();
        // Nothing is started; a toast reports the failure instead.
        assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
        assertEquals("Can't launch this app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listSkipsSystemAndWhiteListedAppsAndSavesNothingUnchecked() {
        TestHost.install("com.example.maps", "Maps", false);
        TestHost.install("com.example.dialer", "Dialer", true);
        TestHost.install("com.example.bank", "Bank", false);
        TestHost.install("com.example.notes", "Notes", false);
        // The white list is a preference string of package names, each followed by ';'.
        PreferenceManager.getDefaultSharedPreferences(TestHost.app()).edit().putString("white_list", "com.example.bank;").commit();
        // The list must leave out the system dialer, the white-listed bank, this app itself and
        // the ':remote' process of maps, keeping maps once and notes.
        run("com.example.maps", "com.example.dialer", "com.example.bank", "com.example.notes",
                TestHost.app().getPackageName(), "com.example.maps:remote");
        BatterySaveActivity activity = open(R.id.menu_battery_saver, BatterySaveActivity.class);
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.lvApps);
        assertEquals(Arrays.asList("com.example.maps", "com.example.notes"), listed(list));

        // OK in the prompt of a checked app white-lists it and drops it from the list
        list.getChildAt(1).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("com.example.maps"), listed(list));
        // OK appends the package and its ';' to the stored white list.
        assertEquals("com.example.bank;com.example.notes;",
                PreferenceManager.getDefaultSharedPreferences(TestHost.app()).getString("white_list", ""));

        // Cancelling on the last listed app leaves nothing selected. Save then starts no service,
        // stops no app and shows the no-selection toast.
        list.getChildAt(0).findViewById(R.id.cbKill).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.btnSave).performClick();
        assertNull(shadowOf(activity).getNextStartedService());
        assertNull(shadowOf(activityManager).getBackgroundPackage());
        assertEquals(activity.getString(R.string.battery_no_app_selected), ShadowToast.getTextOfLatestToast());
    }
}
