/*
 * Draws a list of bitmap sprites through WallpaperUtils on each draw, and grows that list one
 * sprite at a time. spawnItem builds each sprite on a worker thread from the current style and the
 * view's measured size. The loading flag keeps at most one build in flight and is cleared on every
 * exit path of the worker. setStyle changes the style for later sprites and empties the list; the
 * starting style is read from Preferences key "K".
 */
package com.solrivo.android.main.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.solrivo.android.main.model.BitmapSprite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlyingView extends View {
    List<BitmapSprite> items;
    /**
     * Cap checked by spawnItem; once the list holds this many sprites, no new build starts.
     */
    int maxItems = 10;
    AtomicBoolean loading;


    public FlyingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public FlyingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        items = new ArrayList<>();
        loading = new AtomicBoolean();
        style = Preferences.getInt(getContext(), "K", 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        WallpaperUtils.drawSprites(canvas, items, canvas.getWidth(), canvas.getHeight());
        super.onDraw(canvas);
    }

    private int style;

    public final void setStyle(int style) {
        this.style = style;
        try {
            // Emptying the list drops sprites of the old style, so later spawns refill it with the
            // new one.
            items.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Creates one sprite on a background thread unless the view is full or a sprite is already being created.
    public final void spawnItem() {
        if (items.size() >= maxItems) return;
        if (loading.get()) return;
        loading.set(true);
        Thread th = new Thread(
            new Runnable() {
                @Override
                public final void run() {
                    try {
                        BitmapSprite sprite =
                            WallpaperUtils.createSprite(style, getMeasuredWidth(), getMeasuredHeight(), 1, getContext());
                        // A null sprite still clears the flag, so a later spawnItem call can try
                        // again.
                        if (sprite == null) {
                            loading.set(false);
                            return;
                        }
                        synchronized (items) {
                            items.add(sprite);
                            loading.set(false);
                        }
                    } catch (Exception e) {
                        // Clearing the flag on failure keeps one failed build from blocking every
                        // later spawn.
                        loading.set(false);
                    }
                }
            }
                                 );
        th.start();
    }

}
