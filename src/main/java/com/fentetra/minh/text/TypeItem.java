/*
 * Describes one row of the type list: a drawable resource id, a label and a total size fixed at
 * construction, plus a checked flag that starts false and changes only through setChecked.
 */
package com.fentetra.minh.text;

public class TypeItem {
    private int iconRes;
    private String label;
    private long size;
    private boolean checked;

    public TypeItem(int iconRes, String label, long size) {
        this.iconRes = iconRes;
        this.label = label;
        this.size = size;
        checked = false;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getLabel() {
        return label;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }
}
