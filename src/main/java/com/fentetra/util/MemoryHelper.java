/*
 * Reports device memory in bytes. Available memory comes from the activity manager, and total
 * memory comes from the first line of /proc/meminfo.
 */
package com.fentetra.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class MemoryHelper {

    public static List<String[]> cachedEntries = null;

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalMemory(Context context) {
        int total = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            // The first line reads like "MemTotal: 3882068 kB", and splitting on whitespace puts
            // the number at index 1.
            String[] array = reader.readLine().split("\\s+");
            for (String anArray : array) {
            }
            total = Integer.valueOf(array[1]);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Converts kilobytes to bytes as a long, e.g. 3882068 kB gives 3975237632. Any read or
        // parse failure leaves total at 0, so the method returns 0.
        return (total * 1024l);
    }

}
