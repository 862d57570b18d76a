package com.solrivo.android.main.model;

/**
 * A picture of the device gallery. The state is 0 while untouched, 1 when selected and -1 when
 * unselected.
 */
public class GalleryItem {
    private final String path;
    /**
     * Starts at 0, the untouched state, as an int field defaults to zero.
     */
    private int state;

    public GalleryItem(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
