/*
 * Reads a language code from the default shared preferences. If one is stored, it becomes both the
 * JVM default locale and the locale of the context's resources, so later resource lookups use that
 * language.
 */
package com.fentetra.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import java.util.Locale;

public class RegionSettings {

    /**
     * Applies the "language" preference (a language code) to the app's configuration.
     */
    public static void applyLanguage(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString("language", null);
        // With no stored value the configuration is left exactly as it was.
        if (language == null) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
