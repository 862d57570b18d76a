package com.solrivo.android.main.model;

import android.graphics.Bitmap;

/**
 * A picture moving across the screen: drawn at x, y and moved by dx, dy each frame.
 */
public class BitmapSprite {
    public int x;
    public int y;
    /**
     * Added to x and y once per frame; negative values move left or up.
     */
    public int dx;
    public int dy;
    public Bitmap bitmap;

    public BitmapSprite(int x, int y, int dx, int dy, Bitmap bitmap) {
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.bitmap = bitmap;
    }
}
