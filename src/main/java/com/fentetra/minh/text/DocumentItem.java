/*
 * Holds one document's type, name, path and size, all fixed at construction, plus a checked flag
 * that the list screens change. Every new instance starts unchecked, so copying an item through
 * the constructor drops its checked state.
 */
package com.fentetra.minh.text;

public class DocumentItem {
    private String name, path, type;
    private long size;
    private boolean checked;

    public DocumentItem(String type, String name, String path, long size) {
        this.type = type;
        this.name = name;
        this.size = size;
        this.path = path;
        checked = false;
    }

    public String getType() {
        return type;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }
}
