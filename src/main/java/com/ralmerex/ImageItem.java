package com.ralmerex;

/*
 * One image of a folder in FolderActivity: its path and whether the user has selected it.
 */
public class ImageItem {
    private String path;
    private boolean selected;

    public ImageItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
