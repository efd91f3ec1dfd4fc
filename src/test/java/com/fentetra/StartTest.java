/*
 * Runs the app from its launcher entry. TestHost first prepares inline AsyncTasks, a bindable
 * CleanerService and two installed packages with cache files. The launcher intent is then resolved
 * through the package manager, the resolved activity is built from it, and after the main looper
 * idles the list's item count is checked and the window is rendered to a bitmap.
 */
package com.fentetra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;

import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.ui.MainActivity;
import com.fentetra.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: with two apps holding cache files, the manifest's launcher is found the way a home screen
 * finds it, started, and drawn to
 * target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherStartsMainActivityWithTheCacheList() throws Exception {
        // All preparation has to come before the activity is built, because its list is loaded
        // during setup.
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
        TestHost.install("com.example.photos", "Photos", false);
        TestHost.install("com.example.notes", "Notes", false);
        // A cache of 2 MiB for one package and 120 KiB for the other, so both have something to
        // list.
        CacheCleanerTest.cacheFile("com.example.photos", 2 * 1024 * 1024);
        CacheCleanerTest.cacheFile("com.example.notes", 120 * 1024);
        // Limiting resolution to the app's own package means exactly one launcher activity is
        // expected from its manifest.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestHost.app().getPackageName());
        List<ResolveInfo> found = TestHost.app().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        // Copies the launcher action and category and adds the resolved class, which is how a home
        // screen starts it.
        Intent start = new Intent(launcher).setClassName(TestHost.app(), found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        // Idling delivers the posted AsyncTask results, so the adapter holds both rows before it
        // is counted.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out by setup, because createBitmap rejects a zero
        // width or height. NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws. For PNG the quality
        // argument is ignored.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
