/*
 * Holds one video's name, file path, duration text, size and thumbnail URI, plus an int selection
 * flag that the adapter and the activity switch between 0 and 1.
 */
package com.fentetra.minh.video;

public class VideoItem {

    private int selected;

    private String name;
    private String path;
    private String thumbnailUri;
    private String duration;
    private int size;

    public VideoItem(String name, String path, String duration, int size, String thumbnailPath){

        this.name = name;
        this.path = path;
        this.duration = duration;
        this.size = size;
        // The stored thumbnail is the given path prefixed with "file:/"; the adapter compares
        // against the bare prefix, and deletion strips the prefix again through
        // MediaUtils.stripFileScheme.
        thumbnailUri = "file:/" + thumbnailPath;
        selected = 0;
    }

    public String getName() {
        return name;
    }

    public void setSelected(int s){
        selected = s;
    }

    public String getPath() {
        return path;
    }

    public String getDuration() {
        return duration;
    }

    public int getSize() {
        return size;
    }

    public String getThumbnailUri() {
        return thumbnailUri;
    }

    public int getSelected(){
        return selected;
    }
}
