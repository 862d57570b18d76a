/*
 * Exercises the live wallpaper engine end to end. Creating the service imports three asset
 * pictures into picture_tbl, and an engine made from it is then shown and driven by looper time
 * and synthetic swipes. The shown picture id is read from the engine's private currentPictureId
 * field by reflection and checked against preference "6" on every read, so the two must stay in
 * step. With "F" true the engine holds a list of flying sprites, whose speeds and contents react
 * to changes of "I" and "K".
 */
package com.solrivo.android.main;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.dynamic.LiveService;
import com.solrivo.android.main.model.BitmapSprite;
import com.solrivo.android.main.utility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper service and its engine. */
@RunWith(RobolectricTestRunner.class)
public class LiveServiceTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private WallpaperService.Engine e;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void engineRotatesSwipesAndFliesSprites() throws Exception {
        LiveService service = Robolectric.buildService(LiveService.class).create().get();
        try (android.database.Cursor cur = DatabaseHelper.getInstance(c).rawQuery("select group_concat(path) from picture_tbl")) {
            cur.moveToFirst();
            assertEquals("grass.png,sky.png,sunset.png", cur.getString(0));
        }
        // With "F" false and "5" at 5, five seconds of idle time are expected to move the display
        // from picture 1 to 2.
        Preferences.setBoolean(c, "F", false);
        Preferences.setInt(c, "5", 5);
        e = service.onCreateEngine();
        e.onCreate(e.getSurfaceHolder());
        e.onVisibilityChanged(true);
        assertEquals(1, shown());
        assertEquals(2, after(5));
        // Raising "5" to 10 does not cut short the step already pending: picture 3 still arrives
        // at the next 5 s, stays through one more 5 s, and wraps to 1 only 10 s after it appeared.
        Preferences.setInt(c, "5", 10);
        assertEquals(3, after(5));
        assertEquals(3, after(5));
        assertEquals(1, after(5));
        // Right-to-left swipes (x 300 to 100) advance and left-to-right ones go back, with both
        // wrapping: from 3, back gives 2, then 1, then 3.
        swipe(300, 100, 2);
        swipe(300, 100, 3);
        swipe(100, 300, 2);
        swipe(100, 300, 1);
        swipe(100, 300, 3);
        // With "G" false, a further forward swipe leaves picture 3 in place.
        Preferences.setBoolean(c, "G", false);
        swipe(300, 100, 3);

        Preferences.setBoolean(c, "F", true);
        e.onVisibilityChanged(true);
        List<BitmapSprite> items = field("pictureItems");
        // The sprite may appear later than the visibility call, so the test polls until the list
        // holds exactly one item before reading it.
        TestSupport.waitFor(() -> items.size() == 1);
        BitmapSprite s = items.get(0);
        int sx = Integer.signum(s.dx), sy = Integer.signum(s.dy);
        // Two extra sprites with opposite directions show that a new "I" rescales every sprite
        // while keeping each sign, so dx -1 becomes -7 and dy 1 becomes 7.
        items.add(new BitmapSprite(0, 0, -1, 1, null));
        items.add(new BitmapSprite(0, 0, 1, -1, null));
        Preferences.setInt(c, "I", 7);
        assertEquals(Arrays.asList(7 * sx, 7 * sy, -7, 7, 7, -7),
                Arrays.asList(s.dx, s.dy, items.get(1).dx, items.get(1).dy, items.get(2).dx, items.get(2).dy));
        // Setting "K" to 2 is expected to empty the sprite list immediately, with no looper idling
        // in between.
        Preferences.setInt(c, "K", 2);
        assertTrue(items.isEmpty());
        e.onVisibilityChanged(false);
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field f = e.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(e);
    }

    /**
     * Each read also asserts that preference "6" matches the engine's field, with -1 as the
     * default when the preference is absent.
     */
    private long shown() throws Exception {
        long id = field("currentPictureId");
        assertEquals(Preferences.getInt(c, "6", -1), id);
        return id;
    }

    private long after(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return shown();
    }

    /**
     * Sends a down, one midway move and an up 10 ms apart, all at y 100, so only the horizontal
     * direction differs between gestures.
     */
    private void swipe(float from, float to, long expected) throws Exception {
        long t = SystemClock.uptimeMillis();
        e.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        e.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
        e.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 100, 0));
        assertEquals(expected, shown());
    }
}
