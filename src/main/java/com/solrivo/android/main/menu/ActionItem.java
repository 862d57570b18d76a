package com.solrivo.android.main.menu;

import android.graphics.drawable.Drawable;

/**
 * One entry of an ActionMenu; the id is passed to the listener when it is chosen.
 */
public class ActionItem {
    /**
     * Passed to the listener as the menu item id, so two items sharing an id can't be told apart.
     */
    private final int id;
    private final String title;
    private final Drawable icon;

    public ActionItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
