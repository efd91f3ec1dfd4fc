/*
 * Holds one APK file found on storage: its icon, file name, path, package name, version data and
 * byte size, plus two mutable flags for install status and list selection.
 */
package com.fentetra.minh.apk;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ApkItem implements Serializable {
    private Drawable icon;
    private String name;
    private String path;
    private String packageName;
    private int versionCode;
    private String versionName;
    private long size;
    private boolean installed;
    private boolean checked;

    public ApkItem(Drawable icon, String name, String path, String packageName, int versionCode, String versionName, long size, boolean installed) {
        this.icon = icon;
        this.name = name;
        this.path = path;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.size = size;
        this.installed = installed;
        // Every new entry starts unselected; the install status comes from the caller.
        checked = false;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Selection is changed by the adapter's row taps and by clearSelection in the management
     * screen.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getSize() {
        return size;
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isChecked() {
        return checked;
    }

}
