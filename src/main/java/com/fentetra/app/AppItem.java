/*
 * Holds one app entry's data as public mutable fields and sorts entries by package name first.
 * When two entries have the same package name, the one with the larger memorySize comes first.
 */
package com.fentetra.app;

import android.graphics.drawable.Drawable;

public class AppItem implements Comparable {

    public String name;
    public String packageName;
    public Drawable icon;
    public boolean selected;
    public int size;
    public String label;
    public long memorySize;
    public int versionCode;
    public boolean checked = true;
    public boolean system;

    public AppItem() {
    }

    public AppItem(String packageName, int versionCode, int size) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.size = size;
    }

    /**
     * For equal package names, memorySize 500 against 200 returns -1, so the 500 entry sorts
     * earlier. Different names return String.compareTo's result, and memory is not looked at.
     */
    public int compareApps(AppItem other) {
        int result;

        if (this.packageName.compareTo(other.packageName) == 0) {
            if (this.memorySize < other.memorySize) {
                return 1;
            } else if (this.memorySize == other.memorySize) {
                return 0;
            } else {
                return -1;
            }
        } else {
            result = this.packageName.compareTo(other.packageName);
        }

        return result;
    }


    @Override
    public int compareTo(Object another) {
        // Casts without checking, so comparing against anything that is not an AppItem throws
        // ClassCastException.
        return compareApps((AppItem) another);
    }
}
