/*
 * setUp lists five JPEGs in a TestMediaStore, three under Pictures/Trip and two under DCIM/Camera,
 * and keeps their paths in trip and camera. It then opens the image-folder entry of the main menu
 * and builds ListActivity from the intent it produces. counts reads the count text of each folder
 * row attached to the grid, in order. openFolder clicks a row's image and starts FolderActivity
 * from the intent this started. back presses back on the folder, then pauses and resumes the list
 * so it reloads. Tests check deleted images are gone from disk and from both lists.
 */
package com.fentetra.mediaTest;

import static com.fentetra.mediaTest.TestMediaStore.idle;
import static com.fentetra.mediaTest.TestMediaStore.start;
import static com.fentetra.mediaTest.TestMediaStore.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentetra.cleaner.R;
import com.ralmerex.FolderActivity;
import com.ralmerex.ListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Image folders, opened from the main screen, and the images of one folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageFoldersTest {
    /**
     * Paths of the images as written, used to check later which files still exist on disk.
     */
    List<String> trip = new ArrayList<>(), camera = new ArrayList<>();
    ActivityController<ListActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestMediaStore store = TestMediaStore.register();
        camera.add(store.add("DCIM/Camera/c1.jpg", 1000, "image/jpeg", 1));
        camera.add(store.add("DCIM/Camera/c2.jpg", 1000, "image/jpeg", 1));
        for (int i = 1; i <= 3; i++) trip.add(store.add("Pictures/Trip/t" + i + ".jpg", 1000, "image/jpeg", 1));
        android.content.Intent intent = TestMediaStore.open(R.id.menu_image_folders);
        // The intent carries the total number of images: 3 + 2 = 5.
        assertEquals(5, intent.getIntExtra("size", 0));
        controller = Robolectric.buildActivity(ListActivity.class, intent).setup();
        idle();
    }

    String counts() {
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        StringBuilder counts = new StringBuilder();
        // Reads only the children the grid has attached, so the string reflects rows laid out,
        // e.g. "3 images; 2 images; " with Trip first.
        for (int i = 0; i < grid.getChildCount(); i++) counts.append(text(grid.getChildAt(i), R.id.folder_count)).append("; ");
        return counts.toString();
    }

    FolderActivity openFolder(int position) {
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        grid.getChildAt(position).findViewById(R.id.image).performClick();
        // Takes the next activity the list started, so it depends on the click above having
        // started one.
        return start(FolderActivity.class, shadowOf(controller.get()).getNextStartedActivity());
    }

    void back(FolderActivity folder) {
        folder.onBackPressed();
        idle();
        // Pausing and resuming the list makes it reload its folders, which every count taken after
        // back relies on.
        controller.pause().resume();
        idle();
    }

    @Test
    public void selectAllAndDeleteRemovesEveryListedImage() {
        assertEquals("3 images; 2 images; ", counts());
        ListActivity list = controller.get();
        assertEquals(View.GONE, list.findViewById(R.id.btn_layout).getVisibility());
        list.findViewById(R.id.select_all_btn).performClick();
        // The button bar appears only once something is selected.
        assertEquals(View.VISIBLE, list.findViewById(R.id.btn_layout).getVisibility());
        list.findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals("5 images deleted", ShadowToast.getTextOfLatestToast());
        for (String path : trip) assertFalse(new File(path).exists());
        for (String path : camera) assertFalse(new File(path).exists());
        assertEquals("", counts());
        // The list must stay empty after a reload as well, not only right after the delete.
        controller.pause().resume();
        idle();
        assertEquals("", counts());
    }

    @Test
    public void deletingSelectedImagesOfAFolderUpdatesTheFolderList() {
        FolderActivity folder = openFolder(0);
        RecyclerView grid = (RecyclerView) folder.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.image).performClick();
        grid.getChildAt(1).findViewById(R.id.image).performClick();
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        // The second click on the third image unselects it, so two of three are deleted and one
        // Trip image remains.
        grid.getChildAt(2).findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.btn_layout).getVisibility());
        folder.findViewById(R.id.delete_btn).performClick();
        idle();
        assertEquals("2 images deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid.getAdapter().getItemCount());
        int left = 0;
        for (String path : trip) left += new File(path).exists() ? 1 : 0;
        assertEquals(1, left);
        back(folder);
        // Camera's two images now come first and Trip's one remaining image second.
        assertEquals("2 images; 1 images; ", counts());

        // Position 1 is now Trip. Selecting all and deleting empties it, leaving only Camera.
        folder = openFolder(1);
        folder.findViewById(R.id.select_all_btn).performClick();
        folder.findViewById(R.id.delete_btn).performClick();
        back(folder);
        assertEquals("2 images; ", counts());
    }

    @Test
    public void restoreWithNoStoreAppSaysSoOnBothScreens() {
        FolderActivity folder = openFolder(0);
        // With activity checking on, starting an intent that no activity resolves fails, and both
        // screens are expected to show the toast instead.
        shadowOf(folder.getApplication()).checkActivities(true);
        folder.findViewById(R.id.restore_btn).performClick();
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the list screen's toast, not the folder's.
        ShadowToast.reset();
        controller.get().findViewById(R.id.restore_btn).performClick();
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
    }
}
