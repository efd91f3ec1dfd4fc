/*
 * Runs the storage screen against an in-memory media index. setUp writes nine files and indexes
 * them, reports a 2 MB volume with 1 MB used, and opens the overview through the main menu. The
 * tests read the pie chart and each tab's page, and tap through to the managers. They also delete
 * files in the image and video managers and check that the overview's figures drop by the deleted
 * count and size. The helpers forward to TestMediaStore with the overview as the screen to read.
 */
package com.fentetra.mediaTest;

import static com.fentetra.mediaTest.TestMediaStore.idle;
import static com.fentetra.mediaTest.TestMediaStore.start;
import static com.fentetra.mediaTest.TestMediaStore.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.fentetra.cleaner.R;
import com.fentetra.minh.apk.ApkManagement;
import com.fentetra.minh.file.FileManagement;
import com.fentetra.minh.image.ImageManagement;
import com.fentetra.minh.music.MusicManagement;
import com.fentetra.minh.text.TextType;
import com.fentetra.minh.video.VideoManagement;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The storage overview, its pages, and the image and video managers. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Opened fresh in each setUp after the files are indexed, so its pages are computed from all
     * nine rows.
     */
    FileManagement overview;
    /**
     * Paths returned by store.add, kept so the deletion tests can check that the file is gone from
     * disk.
     */
    String bigImage, firstVideo;

    @Before
    public void setUp() throws Exception {
        TestMediaStore store = TestMediaStore.register();
        // 2 MB of storage, 1 MB of it used
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 512, 256, 256);
        // Sizes are in bytes: images add up to 65536 (64 KB), videos to 262144, music to 65536,
        // the document to 16384 and the two APKs to 65536. The last argument is the media_type
        // column (1 image, 2 audio, 3 video, 0 other), which decides which type-filtered queries
        // return the row.
        store.add("DCIM/a.jpg", 16384, "image/jpeg", 1);
        store.add("DCIM/b.jpg", 16384, "image/jpeg", 1);
        // The largest image, which the image manager lists first.
        bigImage = store.add("DCIM/c.jpg", 32768, "image/jpeg", 1);
        firstVideo = store.add("Movies/v1.mp4", 131072, "video/mp4", 3);
        store.add("Movies/v2.mp4", 131072, "video/mp4", 3);
        store.add("Music/song.mp3", 65536, "audio/mpeg", 2);
        store.add("Documents/doc.pdf", 16384, "application/pdf", 0);
        store.add("Download/one.apk", 32768, "application/vnd.android.package-archive", 0);
        store.add("Download/two.apk", 32768, "application/vnd.android.package-archive", 0);
        // The overview is reached through the main menu so the intent is the one the app builds;
        // start also checks that it targets FileManagement.
        overview = start(FileManagement.class, TestMediaStore.open(R.id.menu_storage));
    }

    View page(int position) {
        return TestMediaStore.page(overview, position);
    }

    String figures(int position) {
        return TestMediaStore.figures(overview, position);
    }


    @Test
    public void overviewShowsEachCategoryShareAndFiguresAndOpensItsManagers() {
        PieChart chart = (PieChart) overview.findViewById(R.id.piechart);
        List<Float> shares = new ArrayList<>();
        for (Entry entry : chart.getData().getDataSets().get(0).getEntries()) shares.add(entry.getValue());
        // Each share is category bytes over the 1 MB in use, not over the whole volume: images
        // 65536 / 1048576 = 6.25 %, videos 262144 / 1048576 = 25 %. The last slice is what no
        // category claims: 1048576 - 475136 = 573440 bytes = 54.6875 %.
        assertEquals("[6.25, 25.0, 6.25, 1.5625, 6.25, 54.6875]", shares.toString());
        // Before any tab is picked, the centre shows the first slice, the images' 6.25 written
        // with one decimal.
        assertEquals("6.2%", chart.getCenterText().toString());
        ((ViewGroup) ((ViewGroup) overview.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        idle();
        // The tap above is on child 1 of the tab strip, the videos tab, and the centre text
        // follows it to the videos' share.
        assertEquals("25.0 %", chart.getCenterText().toString());

        assertEquals("3 images | 64 KB", figures(0));
        assertEquals("2 videos | 256 KB", figures(1));
        assertEquals("1 songs | 64 KB", figures(2));
        assertEquals("1 documents | 16 KB", figures(3));
        assertEquals("2 Apk | 64 KB", figures(4));
        // The last page shows no count; its 560 KB is the 573440 leftover bytes from the chart.
        assertEquals("Other files | 560 KB", figures(5));
        // Managers in tab order; the sixth page has none.
        Class<?>[] managers = {ImageManagement.class, VideoManagement.class, MusicManagement.class, TextType.class, ApkManagement.class};
        for (int i = 0; i < managers.length; i++) {
            // getNextStartedActivity pops one intent per tap, so each page's button must start
            // exactly one screen.
            page(i).findViewById(R.id.imagefragment).performClick();
            assertEquals(managers[i].getName(), shadowOf(overview).getNextStartedActivity().getComponent().getClassName());
        }
        // Other files have no manager, so their page hides the button.
        assertEquals(View.GONE, page(5).findViewById(R.id.imagefragment).getVisibility());
    }

    /**
     * Checks the first grid cell, taps the floating button, confirms, and goes back so the
     * overview page refreshes. idle between steps lets posted work run before the next view is
     * read.
     */
    void deleteFirstImage(ImageManagement manager) {
        GridView grid = (GridView) manager.findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.touch).performClick();
        idle();
        manager.findViewById(R.id.fab).performClick();
        // In this dialog the negative button is the one that goes ahead with the delete, as the
        // assertions after this helper show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Going back is what makes the overview recount; the figures are read from it after this
        // returns.
        manager.onBackPressed();
        idle();
    }

    @Test
    public void deletingACheckedImageLowersTheImagePage() {
        ImageManagement manager = TestMediaStore.openManager(overview, 0, ImageManagement.class);
        GridView grid = (GridView) manager.findViewById(R.id.grid);
        // The first cell is c.jpg: the path view shows its folder name DCIM, and the size view
        // wraps 32 KB in parentheses.
        assertEquals("DCIM | (32 KB)", text(grid.getChildAt(0), R.id.path) + " | " + text(grid.getChildAt(0), R.id.size));
        deleteFirstImage(manager);
        assertFalse(new File(bigImage).exists());
        // The grid keeps the two 16 KB images; 64 KB minus 32 KB gives the 32 KB on the page.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("2 images | 32 KB", figures(0));
        // a second visit counts down from what the page shows
        deleteFirstImage(TestMediaStore.openManager(overview, 0, ImageManagement.class));
        // Two images minus one 16 KB image leaves 1 image and 16 KB.
        assertEquals("1 images | 16 KB", figures(0));
    }

    @Test
    public void deletingACheckedVideoLowersTheVideoPage() {
        VideoManagement manager = TestMediaStore.openManager(overview, 1, VideoManagement.class);
        GridView grid = (GridView) manager.findViewById(R.id.gridView);
        // The name is the title column, the file name cut at its first dot.
        assertEquals("v1", text(grid.getChildAt(0), R.id.name));
        // Every indexed row has a duration of 65000 ms, shown as minutes and seconds.
        assertEquals("1:05", text(grid.getChildAt(0), R.id.duration));
        assertEquals("128 KB", text(grid.getChildAt(0), R.id.size));
        grid.getChildAt(0).findViewById(R.id.touch).performClick();
        idle();
        // No confirmation dialog is clicked here; the file is expected to be gone right after the
        // button and idle.
        manager.findViewById(R.id.fab).performClick();
        idle();
        assertFalse(new File(firstVideo).exists());
        assertEquals(1, grid.getAdapter().getCount());
        // The page is read without going back to the overview first.
        assertEquals("1 videos | 128 KB", figures(1));
    }
}
