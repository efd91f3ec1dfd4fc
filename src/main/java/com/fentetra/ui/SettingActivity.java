/*
 * Loads the preference screen from R.xml.settings and gives the language list the codes of
 * languages as its values. A change writes both the code and its position in languages, then calls
 * RegionSettings.applyLanguage before accepting the new value.
 */
package com.fentetra.ui;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.fentetra.cleaner.R;
import com.fentetra.util.RegionSettings;

import java.util.Arrays;

/**
 * The preferences the cleaner, the bubble and the screenshot read.
 */
public class SettingActivity extends PreferenceActivity {
    /**
     * Language codes, in the order of R.array.language_names; "language_pos" is the index.
     */
    public static String[] languages = {"vi", "en"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        ListPreference language = (ListPreference) findPreference("language");
        // The entries shown come from the resource; only the values are replaced, so newValue is
        // always one of these codes.
        language.setEntryValues(languages);
        language.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // indexOf gives -1 for a code not in languages; commit writes at once, before
                // applyLanguage runs.
                PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit()
                        .putString("language", (String) newValue)
                        .putInt("language_pos", Arrays.asList(languages).indexOf(newValue))
                        .commit();
                RegionSettings.applyLanguage(SettingActivity.this);
                // Returning true lets the ListPreference store the new value as well.
                return true;
            }
        });
    }
}
