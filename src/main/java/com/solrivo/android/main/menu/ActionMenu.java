/*
 * Collects ActionItems in the order they are added and builds a new PopupMenu from them on each
 * show call. The listener must be set before any item is clicked, because the click handler calls
 * it directly.
 */
package com.solrivo.android.main.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu of ActionItems anchored at a view. Choosing an item passes its id to the listener and
 * closes the menu.
 */
public class ActionMenu {

    public interface ActionListener {
        void onOptionSelected(int id);
    }

    private final Context context;
    private final List<ActionItem> items = new ArrayList<>();
    private ActionListener listener;

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void addItem(ActionItem item) {
        items.add(item);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        for (ActionItem item : items) {
            // Each item's id becomes the menu item id, and that id is what the listener receives.
            // Group and order are Menu.NONE, so items appear in the order they were added.
            popupMenu.getMenu().add(Menu.NONE, item.getId(), Menu.NONE, item.getTitle()).setIcon(item.getIcon());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                listener.onOptionSelected(menuItem.getItemId());
                // Returning true marks the click as handled.
                return true;
            }
        });
        popupMenu.show();
    }
}
