/*
 * Record for one music file in the song list. Every field is fixed at construction except the
 * selection flag, which always starts false and is changed by row taps, select-all and the Back or
 * up clearing.
 */
package com.fentetra.minh.music;

public class Song {
    private String name;
    private String duration;
    private String artist;
    /**
     * Kept as an int, while MusicManagement subtracts it from a long total.
     */
    private int size;
    private boolean selected;
    private String path;

    public Song(String name, String duration, String artist, int size, String path) {
        this.name = name;
        this.duration = duration;
        this.artist = artist;
        this.size = size;
        this.selected = false;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDuration() {
        return duration;
    }

    public String getArtist() {
        return artist;
    }

    public int getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getPath() {
        return path;
    }
}
