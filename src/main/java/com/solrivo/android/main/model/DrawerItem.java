package com.solrivo.android.main.model;

/**
 * A row of the navigation drawer. The tag names the handler method the row calls.
 */
public class DrawerItem {
    /**
     * A drawable resource id, not a drawable.
     */
    private final int iconResId;
    private final String description;
    private final String tag;

    public DrawerItem(int iconResId, String description, String tag) {
        this.iconResId = iconResId;
        this.description = description;
        this.tag = tag;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getDescription() {
        return description;
    }

    public String getTag() {
        return tag;
    }
}
