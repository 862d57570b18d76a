/*
 * Static layout settings: two constant flags, a column count derived from a stored width and a
 * list text size read from integer resources.
 */
package com.solrivo.android.main.utility;

import android.content.Context;

import com.bithy.android.lwplion.R;

public final class LayoutConfig {
    public static final boolean ENABLED = true;
    public static final boolean ANIMATED = true;

    public static int getColumnCount(Context context) {
        int columnWidth = 400;
        int width = Preferences.getInt(context, "8", 0);
        // Example: a stored width of 1000 gives 1000/400 = 2 columns; any width below 400 gives 0,
        // so 1 is returned.
        int columns = width / columnWidth;
        return (columns > 0) ? columns : 1;
    }

    public static final int getDefaultTextSize(Context context) {
        return context.getResources().getInteger(R.integer.default_bangla_text_size_for_list);
    }

}
