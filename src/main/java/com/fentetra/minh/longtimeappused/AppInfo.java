/*
 * Holds one installed app's label, package name, icon and size, all fixed at construction.
 * lastUsed is the only field set later: OldApp fills it after matching usage records, and
 * AppListAdapter shows it unchanged.
 */
package com.fentetra.minh.longtimeappused;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String appName;
    /**
     * Length in bytes of the app's APK file, as OldApp measures it.
     */
    private long size;
    private String packageName;
    private Drawable icon;
    private String lastUsed;

    public AppInfo(String appName, long size, String packageName, Drawable icon) {
        this.appName = appName;
        this.size = size;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setLastUsed(String lastUsed) {
        this.lastUsed = lastUsed;
    }

    public long getSize() {
        return size;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLastUsed() {
        return lastUsed;
    }
}
