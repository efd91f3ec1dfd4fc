package com.fentetra.minh.image;

public class ImageItem {
    private long dateAdded;
    private long size;
    private String displayName, uri, name, mimeType, filePath;
    private boolean checked;

    public ImageItem(long dateAdded, String displayName, String uri, long size, String name, String mimeType, String filePath) {
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.uri = uri;
        this.size = size;
        this.name = name;
        checked = false;
        this.mimeType = mimeType;
        this.filePath = filePath;
    }

    public String getUri() {
        return uri;
    }

    public void setChecked(boolean check) { checked = check; }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public String getFilePath() { return filePath; }
}
