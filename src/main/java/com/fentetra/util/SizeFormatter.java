package com.fentetra.util;

import com.fentetra.model.MemorySize;

import java.io.File;

/**
 * Size helpers of the cleaner screens; the size text itself is the one of minh.support.SizeFormatter.
 */
public class SizeFormatter extends com.fentetra.minh.support.SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A plain file counts its own length. A directory sums its children, and a listing that
     * returns null counts as zero.
     */
    public static long directorySize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += directorySize(child);
            }
        }
        return size;
    }

    public static MemorySize toMemorySize(long bytes) {
        float value = bytes;
        int unit = 0;
        // Divides by 1024 until the value is below it or the unit is TB. For example, 1536 bytes
        // gives 1.5 KB.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new MemorySize(value, UNITS[unit]);
    }
}
