package com.solrivo.android.main.model;

import java.util.Objects;

/**
 * One row of picture_tbl. Two items are equal when their paths are, so an item built from the path
 * alone finds its match in a list.
 */
public class PictureItem {
    private long id;
    private int storageType;
    private final String path;
    private int state;

    /**
     * storageType is the type column (0 asset, 1 file); state is the dynamic column (1 in the live
     * set, -1 not).
     */
    public PictureItem(long id, int storageType, String path, int state) {
        this.id = id;
        this.storageType = storageType;
        this.path = path;
        this.state = state;
    }

    /**
     * For lookups by path: id, storageType and state stay 0, and state 0 is neither 1 nor -1.
     */
    public PictureItem(String path) {
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public int getStorageType() {
        return storageType;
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

    @Override
    public boolean equals(Object o) {
        // Only the path counts, so rows with one path but different ids or states are equal; two
        // null paths are equal too.
        return o instanceof PictureItem && Objects.equals(path, ((PictureItem) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }
}
