/*
 * Starts the app: it puts CleanerFragment in the container, starts the floating clean service and
 * sets a repeating alarm that broadcasts to AlarmReceiver. The options menu maps each item to a
 * screen class and opens it. The image folders item first fills ImageRegistry.imagesByFolder from
 * the device's images and passes their count, and unknown items go to the superclass.
 */
package com.fentetra.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fentetra.broadcast.AlarmReceiver;
import com.fentetra.cleaner.R;
import com.fentetra.fan.DemoAnimation;
import com.fentetra.fan.DemoAnimationlist;
import com.fentetra.fragment.CleanerFragment;
import com.fentetra.minh.file.FileManagement;
import com.fentetra.minh.image.ImageItem;
import com.fentetra.minh.longtimeappused.OldApp;
import com.fentetra.minh.support.MediaUtils;
import com.fentetra.minh.text.TextManagement;
import com.fentetra.service.FloatingButtonClean;
import com.ralmerex.ImageRegistry;
import com.ralmerex.ListActivity;

import java.util.ArrayList;

/**
 * The launcher: the cache cleaner is the start screen, and the options menu opens every other screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CleanerFragment()).commit();
        }
        // Runs on every creation; starting a running service again only delivers a new start
        // request to it. The alarm that follows fires about every 15 minutes from now with RTC,
        // which does not wake the device. The same PendingIntent (request code 0, same intent) is
        // used each time, so setting the alarm again replaces the earlier one rather than adding
        // another.
        startService(new Intent(this, FloatingButtonClean.class));
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screens, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Set by each case that opens its screen the plain way; a case that returns early never
        // reaches the startActivity below.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_ram_booster:
                screen = CleanRamActivity.class;
                break;
            case R.id.menu_history:
                screen = HistoryActivity.class;
                break;
            case R.id.menu_app_manager:
                screen = ApplicationManagerActivity.class;
                break;
            case R.id.menu_white_list:
                screen = WhiteListActivity.class;
                break;
            case R.id.menu_settings:
                screen = SettingActivity.class;
                break;
            case R.id.menu_storage:
                screen = FileManagement.class;
                break;
            case R.id.menu_documents:
                screen = TextManagement.class;
                break;
            case R.id.menu_image_folders:
                // The folders screen reads the device's images grouped by folder, and their count as "size"
                ImageRegistry.imagesByFolder.clear();
                // Runs on the main thread before the screen opens, after the map was emptied, so
                // no folders from an earlier opening remain.
                ArrayList<ImageItem> images = MediaUtils.getImages(this);
                for (ImageItem image : images) {
                    String folder = MediaUtils.getParentPath(image.getFilePath());
                    // A folder seen for the first time gets an empty list; then each image path is
                    // appended to its folder's list.
                    if (!ImageRegistry.imagesByFolder.containsKey(folder)) {
                        ImageRegistry.imagesByFolder.put(folder, new ArrayList<String>());
                    }
                    ImageRegistry.imagesByFolder.get(folder).add(image.getFilePath());
                }
                // size is the number of images, not of folders: 3 images in 2 folders give 3.
                startActivity(new Intent(this, ListActivity.class).putExtra("size", images.size()));
                // Returns here because this case has already started its own activity, with the
                // extra.
                return true;
            case R.id.menu_battery_saver:
                screen = BatterySaveActivity.class;
                break;
            case R.id.menu_toolbox:
                screen = ToolBoxActivity.class;
                break;
            case R.id.menu_old_apps:
                screen = OldApp.class;
                break;
            case R.id.menu_level:
                screen = LevelActivity.class;
                break;
            case R.id.menu_level2:
                screen = Level2Activity.class;
                break;
            case R.id.menu_demo_animation:
                screen = DemoAnimation.class;
                break;
            case R.id.menu_demo_animation_list:
                screen = DemoAnimationlist.class;
                break;
            default:
                // Ids not in this switch go to the superclass and open nothing here.
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
