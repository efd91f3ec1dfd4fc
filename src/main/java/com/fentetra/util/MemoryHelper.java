package com.fentetra.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class MemoryHelper {

    public static List<String[]> cachedEntries = null;

    public static long getAvailableMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        long availableMegs = (mi.availMem);
        return availableMegs;
    }

    public static long getTotalMemory(Context context) {
        int total = 0;
        try {
            FileReader localFileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
            String[] array = localBufferedReader.readLine().split("\\s+");
            for (String anArray : array) {
            }
            total = Integer.valueOf(array[1]);
            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (total * 1024l);
    }

}
