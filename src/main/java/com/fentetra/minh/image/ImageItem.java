/*
 * Holds the details of one image together with a selection flag that the grid adapter and the
 * delete step read and change.
 */
package com.fentetra.minh.image;

public class ImageItem {
    private long dateAdded;
    private long size;
    private String dateText, uri, bucketName, title, filePath;
    private boolean checked;

    public ImageItem(long dateAdded, String dateText, String uri, long size, String bucketName, String title, String filePath) {
        this.dateAdded = dateAdded;
        this.dateText = dateText;
        this.uri = uri;
        this.size = size;
        this.bucketName = bucketName;
        // Every item starts unchecked; setChecked is the only mutator, so all other fields keep
        // their constructed values.
        checked = false;
        this.title = title;
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public void setChecked(boolean check) { checked = check; }

    public long getSize() {
        return size;
    }

    public String getBucketName() {
        return bucketName;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getFilePath() { return filePath; }
}
