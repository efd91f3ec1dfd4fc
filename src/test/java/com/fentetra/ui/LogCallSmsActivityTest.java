/*
 * Tests the call-log and SMS screen reached from History, using fake call, SMS and contacts
 * providers. setUp adds three calls and two messages a second apart, newest first, plus one
 * contact for the number 0901. open walks the main menu, History and a row, and keeps the
 * controller so a test can recreate the screen. fragment, row and text read the pages, and restore
 * plays the restore screen and hands its result back. The tests cover call backup and restore, SMS
 * backup and restore with the default-SMS-role requests, pages whose loads fail, and giving the
 * role back after recreation.
 */
package com.fentetra.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.fragment.LogCallFragment;
import com.fentetra.fragment.LogSmsFragment;
import com.fentetra.service.CleanerService;
import com.fentetra.util.DateFormatter;
import com.fentetra.util.TestProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogCallSmsActivityTest {
    /**
     * Fake providers, kept so tests can delete rows and count what is left.
     */
    TestProviders.Calls calls;
    TestProviders.Sms sms;
    /**
     * The quotes and line break check that a message body comes through display, backup and
     * restore unchanged.
     */
    static final String BODY = "See you at \"5\"\nbye";
    /**
     * Taken once per test instance, so dates asserted later match the ones added.
     */
    long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        // Call types 1 to 3, each one second older than the last.
        calls = TestProviders.calls();
        calls.add("number", "0901", "type", 1, "date", now - 1000).add("number", "0902", "type", 2, "date", now - 2000)
                .add("number", "0903", "type", 3, "date", now - 3000);
        sms = TestProviders.sms();
        sms.add("address", "0901", "body", BODY, "type", 1, "date", now - 1000)
                .add("address", "0902", "body", "On my way", "type", 2, "date", now - 2000);
        // Only 0901 has a contact name, so its rows show the name and the others show the number.
        TestProviders.contacts().add("number", "0901", "display_name", "Alice");
    }

    /**
     * Set by open and kept for recreate.
     */
    ActivityController<LogCall_SmsActivity> controller;

    /** Stands for a provider whose permission the user took back. */
    public static class Denied extends TestProviders.Sms {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails, as it does when the permission is withdrawn.
            throw new SecurityException("Permission Denial");
        }
    }

    LogCall_SmsActivity open(int row) {
        // Runs nothing between loading History and tapping the row.
        return open(row, () -> { });
    }

    /** MainActivity, History, then (after the given step) the call or SMS row. */
    LogCall_SmsActivity open(int row, Runnable beforeRow) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_history);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(history.getMainLooper()).idle();
        // Runs after History has loaded its own counts, so anything swapped in here affects only
        // the log screen.
        beforeRow.run();
        history.findViewById(row).performClick();
        // The row's intent decides which page the screen opens on.
        controller = Robolectric.buildActivity(LogCall_SmsActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        LogCall_SmsActivity activity = controller.get();
        // Lets each page's load finish before it is read.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static <T extends Fragment> T fragment(LogCall_SmsActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type);
    }

    static View row(ListView list, int position) {
        // A fresh row view built by the adapter, not one attached to the list; the tests show that
        // its checkbox clicks still change the page's counts.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Confirms whichever dialog was shown last, so it must be called right after the action that
     * shows one.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the only backup in the restore screen the fragment opened and hands its result back. */
    static void restore(LogCall_SmsActivity activity, Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fails unless the fragment started this restore screen for a result.
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        Activity restore = Robolectric.buildActivity(screen, request.intent).setup().get();
        ListView backups = (ListView) restore.findViewById(R.id.lvBackup);
        // Exactly one backup must be listed, the one the test just made.
        assertEquals(1, backups.getAdapter().getCount());
        // Picking the item restores it, and the restore screen then sets RESULT_OK.
        backups.performItemClick(null, 0, 0);
        shadowOf(restore.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        // The result is delivered by hand, since the two activities are not linked; the page
        // reloads on it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void callLogBackupAndRestorePutsCallsBack() {
        LogCall_SmsActivity activity = open(R.id.btnAllCall);
        View page = fragment(activity, LogCallFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.lvLogCall);
        // Before anything is checked, the total is the number of calls.
        assertEquals("3", text(page, R.id.tvTotalLog));
        View first = row(list, 0);
        // Row 0 is the newest call, 0901, shown by its contact name; row 1 has no contact and
        // shows its number.
        assertEquals("Alice", text(first, R.id.text_name_getcalllog));
        assertEquals("0902", text(row(list, 1), R.id.text_name_getcalllog));
        // The type 3 row gets its own icon resource.
        assertEquals(R.drawable.ic_call_log_type3, shadowOf(((ImageView) row(list, 2).findViewById(R.id.item_getcalllog)).getDrawable()).getCreatedFromResId());

        ((CheckBox) first.findViewById(R.id.checkbox_getcalllog)).performClick();
        ((CheckBox) row(list, 2).findViewById(R.id.checkbox_getcalllog)).performClick();
        // Checking rows 0 and 2 makes the total count the checked rows and puts that count in the
        // button label.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("2", text(page, R.id.tvTotalLog));
        assertEquals("Backup 2", text(page, R.id.btnBackup));

        page.findViewById(R.id.btnBackup).performClick();
        confirm();
        // Lets the confirmed backup finish before the result dialog is read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("2 records backed up", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The backup writes one file directly in GPCleaner.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "GPCleaner").listFiles(File::isFile).length);

        // Removes exactly the two calls that were backed up, leaving one.
        calls.delete(null, "number IN ('0901', '0903')", null);
        page.findViewById(R.id.btnRestore).performClick();
        restore(activity, RestoreCallLogActivity.class);
        // Restore brings those two back (1 + 2 = 3), and the list reloads to show them.
        assertEquals(3, calls.count());
        assertEquals("3", text(page, R.id.tvTotalLog));
        assertEquals("Alice", text(row(list, 0), R.id.text_name_getcalllog));
    }

    @Test
    public void smsBackupAndRestoreAskForTheSmsRoleAndPutTheMessageBack() {
        LogCall_SmsActivity activity = open(R.id.btnAllSms);
        String app = activity.getPackageName();
        View page = fragment(activity, LogSmsFragment.class).getView();
        ListView list = (ListView) page.findViewById(R.id.lvLogSms);
        View first = row(list, 0);
        assertEquals("Alice", text(first, R.id.text_name_getcalllog));
        // The body is shown with its quotes and line break intact.
        assertEquals(BODY, text(first, R.id.tvContent));
        // Row 1 is the type 2 message and gets that type's icon.
        assertEquals(R.drawable.ic_sms_type2, shadowOf(((ImageView) row(list, 1).findViewById(R.id.item_getsmslog)).getDrawable()).getCreatedFromResId());

        list.performItemClick(first, 0, 0);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog title is the raw address, not the contact name shown in the list.
        assertEquals("0901", text(shown.getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle));
        // The message is the body, a blank line, then the date as DateFormatter writes it.
        assertEquals(BODY + "\n\n" + DateFormatter.format(now - 1000), text(shown.getWindow().getDecorView(), android.R.id.message));

        ((CheckBox) first.findViewById(R.id.checkbox_getcalllog)).performClick();
        // The backup first asks for this package to become the default SMS app.
        page.findViewById(R.id.btnBackup).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        assertEquals(app, ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // The test stands in for the system: it makes the app the default and returns RESULT_OK,
        // after which the confirmation dialog appears.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        confirm();
        shadowOf(activity.getMainLooper()).idle();
        File[] backups = new File(Environment.getExternalStorageDirectory(), "GPCleaner/Sms").listFiles();
        // SMS backups go to the Sms subfolder.
        assertEquals(1, backups.length);
        // The role is handed back after the backup.
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        // The role is given back by hand, so the restore below must ask for it again.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");

        // Deletes the received message, leaving one.
        sms.delete(null, "address = '0901'", null);
        page.findViewById(R.id.btnRestore).performClick();
        // Restore asks for the role again before it opens the restore screen.
        ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app);
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        restore(activity, RestoreSmsLogActivity.class);
        // 1 left + 1 restored = 2, with the body back unchanged.
        assertEquals(2, sms.count());
        assertEquals(BODY, text(row((ListView) page.findViewById(R.id.lvLogSms), 0), R.id.tvContent));
    }

    @Test
    public void pagesShowNoRecordsWhenTheirLoadFails() {
        LogCall_SmsActivity activity = open(R.id.btnAllCall, () -> {
            // Both are replaced after History has counted, so History still loads and only the log
            // screen meets the failures.
            Robolectric.buildContentProvider(Denied.class).create("sms");
            Robolectric.buildContentProvider(Denied.class).create("com.android.contacts");
        });
        // Each page falls back to a total of 0 instead of failing; the call page does too,
        // although only the SMS and contacts authorities are replaced.
        assertEquals("0", text(fragment(activity, LogCallFragment.class).getView(), R.id.tvTotalLog));
        assertEquals("0", text(fragment(activity, LogSmsFragment.class).getView(), R.id.tvTotalLog));
    }

    @Test
    public void smsRoleGoesBackToTheFormerAppAfterTheScreenIsRecreated() {
        // Another app holds the role before the screen opens.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        LogCall_SmsActivity activity = open(R.id.btnAllSms);
        // The app takes the role while the screen is open, and recreate then replaces the first
        // instance.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(activity.getPackageName());
        activity = controller.recreate().get();
        shadowOf(activity.getMainLooper()).idle();
        fragment(activity, LogSmsFragment.class).getView().findViewById(R.id.btnBackup).performClick();
        confirm();
        shadowOf(activity.getMainLooper()).idle();
        Intent handBack = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
        // The recreated screen still hands the role back to the app that held it before.
        assertEquals("com.android.messaging", handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }
}
