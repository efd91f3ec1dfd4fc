/*
 * setUp lists two songs, two documents and two APK files in a TestMediaStore, with the APK
 * contents read from test resources. It installs only com.example.one, gives external storage
 * fixed StatFs figures, and starts FileManagement from the storage menu item. Tests open a manager
 * from one page of that overview (video, music, documents and APK at positions 1 to 4), act on its
 * rows, and read the page's figures again after a change. row joins the texts of several views of
 * a row with " | ", so one assertion checks a whole row.
 */
package com.fentetra.mediaTest;

import static com.fentetra.mediaTest.TestMediaStore.idle;
import static com.fentetra.mediaTest.TestMediaStore.start;
import static com.fentetra.mediaTest.TestMediaStore.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.fentetra.TestHost;
import com.fentetra.cleaner.R;
import com.fentetra.minh.apk.ApkManagement;
import com.fentetra.minh.file.FileManagement;
import com.fentetra.minh.music.MusicManagement;
import com.fentetra.minh.text.TextManagement;
import com.fentetra.minh.text.TextType;
import com.fentetra.minh.video.VideoManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;

/** Songs, documents and APK files, each deleted from its manager and counted again on its storage page. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesTest {
    /**
     * Also used by single tests to add rows and to change the store's database directly.
     */
    TestMediaStore store;
    FileManagement overview;
    String firstSong, txt, twoApk;

    @Before
    public void setUp() throws Exception {
        store = TestMediaStore.register();
        // Storage of 512 blocks with 256 free and 256 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512, 256, 256);
        firstSong = store.add("Music/first.mp3", 65536, "audio/mpeg", 2);
        store.add("Music/second.mp3", 32768, "audio/mpeg", 2);
        store.add("Documents/report.pdf", 16384, "application/pdf", 0);
        txt = store.add("Documents/notes.txt", 2048, "text/plain", 0);
        store.add("Download/one.apk", apk("one.apk"), "application/vnd.android.package-archive", 0);
        twoApk = store.add("Download/two.apk", apk("two.apk"), "application/vnd.android.package-archive", 0);
        // Only one.apk's package is installed, so its row reads Installed and two.apk's reads Not
        // installed.
        TestHost.install("com.example.one", "one", false);
        overview = start(FileManagement.class, TestMediaStore.open(R.id.menu_storage));
    }

    byte[] apk(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            // The APK sizes used below, 545 and 546 bytes, are the lengths of these resource
            // files.
            return in.readAllBytes();
        }
    }

    View page(int position) {
        return TestMediaStore.page(overview, position);
    }

    String figures(int position) {
        return TestMediaStore.figures(overview, position);
    }


    static String row(View row, int... ids) {
        StringBuilder text = new StringBuilder();
        // The separator goes only between entries, e.g. ids name and size give "notes.txt | 2 KB".
        for (int id : ids) text.append(text.length() == 0 ? "" : " | ").append(text(row, id));
        return text.toString();
    }

    @Test
    public void musicManagerChecksClearsAndDeletesSongs() {
        MusicManagement manager = TestMediaStore.openManager(overview, 2, MusicManagement.class);
        ListView list = (ListView) manager.findViewById(R.id.listView);
        // 65536 bytes are shown as 64 KB.
        assertEquals("first | Artist | 1:05 | 64 KB", row(list.getChildAt(0), R.id.name, R.id.artist, R.id.duration, R.id.size));
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertTrue(manager.findViewById(R.id.fab).isEnabled());
        manager.onBackPressed();
        // After the settings item enables the fab, the first back must only leave that mode: the
        // screen keeps running and the fab is disabled again.
        assertFalse(manager.isFinishing());
        assertFalse(manager.findViewById(R.id.fab).isEnabled());

        list.getChildAt(0).findViewById(R.id.touch).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(new File(firstSong).exists());
        assertEquals(1, ((ListView) manager.findViewById(R.id.listView)).getAdapter().getCount());
        // One song of 32768 bytes is left, shown as 32 KB.
        assertEquals("1 songs | 32 KB", figures(2));
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void documentTypesShowTheSizeOfEachType() {
        TextType types = TestMediaStore.openManager(overview, 3, TextType.class);
        ListView list = (ListView) types.findViewById(R.id.listView);
        StringBuilder rows = new StringBuilder();
        // getView is called for every position, not only attached children, so all six types are
        // read. Only PDF (16384 bytes, 16 KB) and TXT (2048 bytes, 2 KB) have files.
        for (int i = 0; i < list.getCount(); i++) rows.append(row(list.getAdapter().getView(i, null, list), R.id.name, R.id.size)).append("; ");
        assertEquals("PDF | 16 KB; WORD | 0 B; HTML | 0 B; Exel | 0 B; PPT | 0 B; TXT | 2 KB; ", rows.toString());
    }

    @Test
    public void checkedDocumentsAreDeletedAndTheTextPageCountsTheRest() {
        // Opened straight from the menu, not through the overview. notes.txt is expected as the
        // second row.
        TextManagement manager = start(TextManagement.class, TestMediaStore.open(R.id.menu_documents));
        ListView list = (ListView) manager.findViewById(R.id.listView);
        assertEquals("notes.txt | 2 KB", row(list.getChildAt(1), R.id.name, R.id.size));
        list.getChildAt(1).findViewById(R.id.check).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(new File(txt).exists());
        assertEquals(1, ((ListView) manager.findViewById(R.id.listView)).getAdapter().getCount());
        // Only report.pdf is left: 16384 bytes, 16 KB.
        assertEquals("1 files | 16 KB", figures(3));
    }

    @Test
    public void apkManagerInstallsUninstallsAndDeletesCheckedFiles() {
        ApkManagement manager = TestMediaStore.openManager(overview, 4, ApkManagement.class);
        ListView list = (ListView) manager.findViewById(R.id.list);
        assertEquals("one.apk | 545 B | Installed", row(list.getChildAt(0), R.id.name, R.id.size, R.id.checkInstall));
        assertEquals("two.apk | 546 B | Not installed", row(list.getChildAt(1), R.id.name, R.id.size, R.id.checkInstall));
        // A click on an installed file must start the uninstall of its package, while a click on
        // one that is not installed must start a view of the file's path.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent uninstall = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE + " package:com.example.one", uninstall.getAction() + " " + uninstall.getData());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + twoApk, install.getAction() + " " + install.getData().getPath());

        list.getChildAt(1).findViewById(R.id.touch).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        // The dialog's negative button is what confirms the deletion here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(twoApk).exists());
        assertEquals(1, list.getAdapter().getCount());
        // Only one.apk's 545 bytes remain.
        assertEquals("1 Apk | 545 B", figures(4));
    }

    @Test
    public void apkRowsFollowTheInstallsAndRemovalsOfTheirOwnPackage() {
        ApkManagement manager = TestMediaStore.openManager(overview, 4, ApkManagement.class);
        ListView list = (ListView) manager.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.touch).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the delete, two.apk is the only row. It must turn Installed when its own package
        // is added, and stay so when another package is removed.
        TestHost.install("com.example.two", "two", false);
        manager.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.two")));
        idle();
        assertEquals("two.apk | Installed", row(list.getChildAt(0), R.id.name, R.id.checkInstall));
        list.performItemClick(list.getChildAt(0), 0, 0);
        manager.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        idle();
        assertEquals("two.apk | Installed", row(list.getChildAt(0), R.id.name, R.id.checkInstall));
    }

    @Test
    public void leavingTheApkManagerShowsTheApkFilesItLists() throws Exception {
        // With the 300-byte entry the page counts 545 + 546 + 300 = 1391 bytes, 1.36 KB.
        store.add("Download/partial.apk", 300, "application/vnd.android.package-archive", 0);
        // The overview is started again so its figures include the new row.
        overview = start(FileManagement.class, TestMediaStore.open(R.id.menu_storage));
        assertEquals("3 Apk | 1.36 KB", figures(4));
        TestMediaStore.openManager(overview, 4, ApkManagement.class).onBackPressed();
        idle();
        // After the manager is left only the two real files count: 545 + 546 = 1091 bytes, 1.07
        // KB.
        assertEquals("2 Apk | 1.07 KB", figures(4));
    }

    @Test
    public void aVideoWhoseThumbnailCannotBeWrittenIsStillListed() throws Exception {
        String video = store.add("Movies/live.mp4", 4096, "video/mp4", 3);
        // the title names the thumbnail file, and a slash in it points into a folder that is not there
        store.db.execSQL("UPDATE files SET title = 'AC/DC live' WHERE _data = ?", new Object[]{video});
        // Despite the failed thumbnail, the video must still appear in the grid.
        VideoManagement manager = TestMediaStore.openManager(overview, 1, VideoManagement.class);
        GridView grid = (GridView) manager.findViewById(R.id.gridView);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void deletingAVideoWhoseThumbnailIsGoneTakesItOffTheList() throws Exception {
        String video = store.add("Movies/clip.mp4", 4096, "video/mp4", 3);
        VideoManagement manager = TestMediaStore.openManager(overview, 1, VideoManagement.class);
        // The thumbnail the manager wrote when it opened is removed, so the delete runs without
        // it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".VideoManager/clip_thumbnail.jpg").delete());
        GridView grid = (GridView) manager.findViewById(R.id.gridView);
        grid.getChildAt(0).findViewById(R.id.touch).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(new File(video).exists());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void theVideoManagerCanBeLeftBeforeItsListLoads() {
        // the list is still loading in the background
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Tasks handed to the executor are dropped, so the list never loads while the manager is
        // used.
        VideoManagement manager = TestMediaStore.openManager(overview, 1, VideoManagement.class);
        manager.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        manager.onBackPressed();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void listingImagesClosesEveryThumbnailQuery() throws Exception {
        store.add("DCIM/a.jpg", 1024, "image/jpeg", 1);
        store.add("DCIM/b.jpg", 1024, "image/jpeg", 1);
        TestMediaStore.open(R.id.menu_image_folders);
        // Opening the image folders must leave no thumbnail cursor open in the store.
        assertEquals(0, TestMediaStore.openThumbnailCursors);
    }
}
