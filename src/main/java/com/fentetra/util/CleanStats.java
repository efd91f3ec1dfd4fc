/*
 * Keeps byte counts as Base64 of their decimal text: encode makes the stored form, read reverses
 * it, and a missing key reads as 0. loadStats returns the total count.
 */
package com.fentetra.util;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The cleaned byte counts, stored Base64-encoded under "cleaned_today" and "cleaned_total".
 */
public class CleanStats {

    public static String encode(String value) {
        // e.g. the text "1024" is stored as "MTAyNA==".
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    private static long read(SharedPreferences prefs, String key) {
        String stored = prefs.getString(key, null);
        // A stored value that does not decode to plain digits makes parseLong throw.
        return stored == null ? 0 : Long.parseLong(new String(Base64.decode(stored, Base64.NO_WRAP)));
    }

    public static long getCleanedToday(SharedPreferences prefs) {
        return read(prefs, "cleaned_today");
    }

    public static long getCleanedTotal(SharedPreferences prefs) {
        return read(prefs, "cleaned_total");
    }

    public static long loadStats(SharedPreferences prefs) {
        return getCleanedTotal(prefs);
    }
}
