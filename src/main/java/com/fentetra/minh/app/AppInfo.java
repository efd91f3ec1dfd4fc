/*
 * Holds an installed app's package name, label, icon and byte size, with a public selection flag
 * and a system flag.
 */
package com.fentetra.minh.app;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String packageName;
    private String name;
    private Drawable icon;
    private long size;
    public boolean selected;
    private boolean system;

    public AppInfo(String packageName, String name, Drawable icon, long size) {
        this.size = size;
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
    }

    /**
     * The four-argument constructor leaves system false; only this one sets it.
     */
    public AppInfo(String packageName, String name, Drawable icon, long size, boolean system) {
        this(packageName, name, icon, size);
        this.system = system;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }

    public boolean isSystem() {
        return system;
    }
}
