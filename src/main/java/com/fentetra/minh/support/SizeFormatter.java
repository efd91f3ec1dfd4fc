package com.fentetra.minh.support;

import java.text.DecimalFormat;

public class SizeFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * "<number> <unit>", the number with at most two decimals, e.g. "1.5 MB".
     */
    public static String formatSize(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(value) + " " + UNITS[unit];
    }

    /**
     * The unit of a text made by formatSize, so that text.replace(unit, "") leaves the number.
     */
    public static String extractUnit(String sizeText) {
        return sizeText.substring(sizeText.lastIndexOf(' ') + 1);
    }

    /**
     * A duration in milliseconds, given as text, as "m:ss".
     */
    public static String formatDuration(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
