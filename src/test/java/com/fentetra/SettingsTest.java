/*
 * Robolectric tests of the app's settings. They check how the network country seen at application
 * start sets the saved zipcode and language, and how values chosen on the settings screen reach
 * the cache list and the locale. Before each test, setUp takes the default shared preferences,
 * makes AsyncTasks run inline and makes CleanerService bindable through TestHost, so screens
 * started later can bind it and load their lists. The settings screen is reached the way a user
 * reaches it: MainActivity's settings menu item, then the activity that item started.
 */
package com.fentetra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fentetra.cleaner.R;
import com.fentetra.service.CleanerService;
import com.fentetra.ui.MainActivity;
import com.fentetra.ui.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Read back after each action to see the stored zipcode, language and language_pos.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(TestHost.app());
        // Background work runs at once on the calling thread, and results are delivered when the
        // main looper idles, so lists fill during setup without real threads.
        TestHost.runTasksInline();
        TestHost.bindable(CleanerService.class);
    }

    /**
     * The country must be set before onCreate runs again, so that the application's start-up logic
     * sees it.
     */
    private void startAppIn(String country) {
        TelephonyManager telephony = (TelephonyManager) TestHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso(country);
        TestHost.app().onCreate();
    }

    @Test
    public void appStartInVietnamSwitchesToVietnamese() {
        startAppIn("vn");
        // The country "vn" is expected to come back upper-cased as the zipcode, with the first
        // entry of SettingActivity.languages saved at position 0 and the locale switched to "vi".
        assertEquals("VN", prefs.getString("zipcode", null));
        assertEquals(SettingActivity.languages[0], prefs.getString("language", null));
        assertEquals(0, prefs.getInt("language_pos", -1));
        assertEquals("vi", TestHost.app().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void appStartElsewhereKeepsTheLanguage() {
        // A language saved before start must survive a start in "fr", and the locale must follow
        // it rather than the country.
        prefs.edit().putString("language", "vi").commit();
        startAppIn("fr");
        assertEquals("FR", prefs.getString("zipcode", null));
        assertEquals("vi", prefs.getString("language", null));
        assertEquals("vi", TestHost.app().getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * Builds SettingActivity from the intent MainActivity actually started, so the screen gets
     * whatever that intent carries, and returns it after setup.
     */
    private SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void sortByAppNameIsWhatTheCacheListUses() throws IOException {
        TestHost.install("com.alpha", "Alpha", false);
        TestHost.install("com.beta", "Beta", false);
        CacheCleanerTest.cacheFile("com.alpha", 1024);
        CacheCleanerTest.cacheFile("com.beta", 4096);
        ListPreference sort = (ListPreference) openSettings().findPreference(TestHost.app().getString(R.string.sort_by_key));
        // Setting the value through the ListPreference stores it, and the cache list started
        // afterwards must put Alpha before Beta by name, whatever their 1024 and 4096 byte caches.
        sort.setValue("APP_NAME");

        List<View> rows = CacheCleanerTest.rows(CacheCleanerTest.start());
        assertEquals("Alpha", CacheCleanerTest.text(rows.get(0), R.id.app_name));
        assertEquals("Beta", CacheCleanerTest.text(rows.get(1), R.id.app_name));
    }

    @Test
    public void cleanOnStartupCleansAtOnce() throws IOException {
        TestHost.install("com.alpha", "Alpha", false);
        File cache = CacheCleanerTest.cacheFile("com.alpha", 1024);
        ((CheckBoxPreference) openSettings().findPreference(TestHost.app().getString(R.string.clean_on_app_startup_key)))
                .setChecked(true);

        // With clean-on-startup checked, starting the cache list must delete the 1024-byte file
        // without any further click.
        CacheCleanerTest.start();
        assertFalse(cache.exists());
    }

    @Test
    public void pickedLanguageIsSavedWithItsPosition() {
        ListPreference language = (ListPreference) openSettings().findPreference("language");
        // The listener is called directly, as the preference would call it on a user's pick. For
        // "en", position 1 in the language list is expected to be saved, and the locale switched.
        language.getOnPreferenceChangeListener().onPreferenceChange(language, "en");
        assertEquals("en", prefs.getString("language", null));
        assertEquals(1, prefs.getInt("language_pos", -1));
        assertEquals("en", TestHost.app().getResources().getConfiguration().locale.getLanguage());
    }
}
