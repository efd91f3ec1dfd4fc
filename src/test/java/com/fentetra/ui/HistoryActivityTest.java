/*
 * Tests the history-cleaning screen over a prepared external storage, SMS and call providers, and
 * clipboard. setUp makes files in several app folders and adds log rows whose ages are counted in
 * days. open reaches the screen from the main menu and waits for its counts. The tests check the
 * row counts and the clean button's total, what a confirmed clean removes under the checkboxes and
 * the SMS age spinner, the extra confirmation for one folder, and where each row leads.
 */
package com.fentetra.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.util.TestProviders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * One day in milliseconds, used to age log rows relative to now.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Every folder below is made under this external storage root.
     */
    File root = Environment.getExternalStorageDirectory();
    TestProviders.Sms sms;
    TestProviders.Calls calls;
    ClipboardManager clipboard;

    /**
     * Makes an empty file, creating its folders first; createNewFile leaves an existing file
     * untouched.
     */
    static File file(File root, String path) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Before
    public void setUp() throws Exception {
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        // Three files go in Download and two under zalo; one of the zalo files sits in a subfolder
        // and still counts toward that row's (2).
        for (String path : new String[]{"Download/a.pdf", "Download/b.jpg", "Download/c.zip", "zalo/1.jpg", "zalo/pics/2.jpg"}) {
            file(root, path);
        }
        // An empty folder; the first test checks that its row is hidden and that the folder is
        // gone once the screen has loaded.
        new File(root, "WhatsApp/Media").mkdirs();
        long now = System.currentTimeMillis();
        sms = TestProviders.sms();
        // Two messages are older than 30 days (40 and 35) and two are recent, so the 30-day
        // spinner choice leaves 2 to clean.
        sms.add("address", "111", "body", "old 1", "type", 1, "date", now - 40 * DAY)
                .add("address", "222", "body", "old 2", "type", 2, "date", now - 35 * DAY)
                .add("address", "111", "body", "new 1", "type", 1, "date", now - DAY)
                .add("address", "333", "body", "new 2", "type", 1, "date", now - 2 * DAY);
        calls = TestProviders.calls();
        // Call types 1, 2 and 3; only one is older than 30 days, yet the clean test expects every
        // call removed.
        calls.add("number", "111", "type", 1, "date", now - DAY).add("number", "222", "type", 2, "date", now - 3 * DAY)
                .add("number", "333", "type", 3, "date", now - 50 * DAY);
        clipboard = (ClipboardManager) TestHost.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip for the clean to empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", "secret text"));
    }

    HistoryActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // clickMenuItem goes through the menu as a user would, and the started intent is then used
        // to build the screen.
        shadowOf(main).clickMenuItem(R.id.menu_history);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the counts loaded at startup reach the views.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowCountsAndLabelSumsCheckedRows() {
        HistoryActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDownload).getVisibility());
        assertEquals("(3)", text(activity, R.id.numFileDownload));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnZaloTrash).getVisibility());
        assertEquals("(2)", text(activity, R.id.numFileZalo));
        assertEquals(View.GONE, activity.findViewById(R.id.btnWhatsApp).getVisibility());
        assertFalse(new File(root, "WhatsApp").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.btnViber).getVisibility());
        assertEquals("4", text(activity, R.id.tvAllSms));
        assertEquals("3", text(activity, R.id.tvAllCall));
        Button clean = (Button) activity.findViewById(R.id.btnClean);
        // 12 is 3 downloads + 2 zalo files + 3 calls + 4 messages; the checked clipboard adds
        // nothing, as the drop to 0 in the next steps shows.
        assertEquals("Clean 12 records", clean.getText().toString());

        ((CheckBox) activity.findViewById(R.id.cbDownload)).setChecked(false);
        // Unchecking Download takes off its 3.
        assertEquals("Clean 9 records", clean.getText().toString());
        for (int id : new int[]{R.id.cbZalo, R.id.cbClipboard, R.id.cbCall, R.id.cbSms}) {
            // The button stays enabled while any box is still checked.
            assertTrue(clean.isEnabled());
            ((CheckBox) activity.findViewById(id)).setChecked(false);
        }
        assertEquals("Clean 0 records", clean.getText().toString());
        // With nothing checked the button is disabled, and checking one box enables it again.
        assertFalse(clean.isEnabled());
        ((CheckBox) activity.findViewById(R.id.cbCall)).setChecked(true);
        assertTrue(clean.isEnabled());
    }

    @Test
    public void cleanDeletesCheckedFoldersClipboardAndLogsOlderThanChosenAge() {
        HistoryActivity activity = open();
        ((Spinner) activity.findViewById(R.id.spinerSms)).setSelection(2); // 30 days
        // The spinner's change is applied on the main looper before the counts are read.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("2", text(activity, R.id.tvAllSms));
        // 3 + 2 + 3 calls + 2 old messages = 10.
        assertEquals("Clean 10 records", text(activity, R.id.btnClean));

        activity.findViewById(R.id.btnClean).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the positive button runs the clean.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();

        // The folders themselves are removed, not only their files.
        assertFalse(new File(root, "Download").exists());
        assertFalse(new File(root, "zalo").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDownload).getVisibility());
        // The clipboard is replaced by an empty text clip, not left without one.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Only the two recent messages survive the 30-day choice, while every call is gone
        // whatever its age.
        assertEquals(2, sms.count());
        assertEquals(0, calls.count());
        // After the clean, the count shows no messages left to remove.
        assertEquals("0", text(activity, R.id.tvAllSms));
    }

    @Test
    public void zingMp3IsDeletedOnlyAfterItsOwnConfirmation() throws Exception {
        // Made before open so the screen counts it.
        file(root, "ZingMp3/song.mp3");
        HistoryActivity activity = open();
        assertEquals("(1)", text(activity, R.id.numFileZingMp3));
        activity.findViewById(R.id.btnClean).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // After the first confirmation the file is still there, and a second dialog has been shown
        // for this folder.
        assertTrue(new File(root, "ZingMp3/song.mp3").exists());
        Dialog second = ShadowDialog.getLatestDialog();
        ((AlertDialog) second).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Only confirming that second dialog removes the folder.
        assertFalse(new File(root, "ZingMp3").exists());
    }

    @Test
    public void rowsOpenTheirFolderOrTheirLogTab() {
        HistoryActivity activity = open();
        activity.findViewById(R.id.btnZaloTrash).performClick();
        // The folder opens through a chooser, which carries the VIEW intent as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(new File(root, "zalo").getPath(), view.getData().getPath());

        activity.findViewById(R.id.btnAllSms).performClick();
        Intent logs = shadowOf(activity).getNextStartedActivity();
        LogCall_SmsActivity logActivity = Robolectric.buildActivity(LogCall_SmsActivity.class, logs).setup().get();
        // The SMS row opens the log screen on its second page, index 1.
        assertEquals(1, ((ViewPager) logActivity.findViewById(R.id.pager)).getCurrentItem());
        activity.findViewById(R.id.btnAllCall).performClick();
        // The call row asks for page 0 through the index extra.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));
    }
}
