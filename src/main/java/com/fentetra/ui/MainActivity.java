package com.fentetra.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.fentetra.cleaner.R;
import com.fentetra.fan.DemoAnimation;
import com.fentetra.fan.DemoAnimationlist;
import com.fentetra.fragment.CleanerFragment;
import com.fentetra.minh.longtimeappused.OldApp;

/**
 * The launcher: the cache cleaner is the start screen, and the options menu opens every other screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new CleanerFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_screens, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                screen = SettingActivity.class;
                break;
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
                return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen));
        return true;
    }
}
