/*
 * Holds one launchable app for a list: its display name, package, icon, whether it is checked and
 * whether it is a system app. The constructor only copies its arguments.
 */
package com.fentetra.model;

import android.graphics.drawable.Drawable;

public class LaunchableApp {
    public String name;
    public String packageName;
    public Drawable icon;
    public boolean selected;
    public boolean system;

    public LaunchableApp(String name, String packageName, Drawable icon, boolean selected, boolean system) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.selected = selected;
        this.system = system;
    }
}
