/*
 * Robolectric tests of FullImageActivity and SlideShowActivity over the pictures that
 * PictureManager loads once MainActivity runs with "l" already true. Flings go straight to each
 * activity as a gesture listener, using made-up touch events. A shown picture is checked against
 * its decoded asset. The slide show's current index is read from the "id" extra of the
 * FullImageActivity intent that its full_view click starts.
 */
package com.solrivo.android.main;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.activity.FullImageActivity;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.activity.SlideShowActivity;
import com.solrivo.android.main.ads.InterstitialAdManager;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.utility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The full image viewer, the slide show, and their wrap at both ends. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Index of the last picture, reassigned on each poll of the setUp wait.
     */
    private int last;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Preferences.setBoolean(ctx, "l", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends once count - 1 >= 2, so at least three pictures exist and indices 0, 1 and
        // 2 are distinct.
        TestSupport.waitFor(() -> (last = PictureManager.getInstance().getCount() - 1) >= 2);
    }

    private <T extends Activity> T start(Class<T> type, int id) {
        return Robolectric.buildActivity(type, new Intent(ctx, type).putExtra("id", id)).setup().get();
    }

    /**
     * Both events share y = 100. Going from 200 to 50 is a leftward swipe, which moves to the next
     * picture (1 to 2), and the reverse moves to the previous one.
     */
    private static void fling(GestureDetector.OnGestureListener l, float from, float to) {
        l.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0),
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0), 0, 0);
    }

    private boolean shows(Activity a, int i) throws Exception {
        ImageView v = a.findViewById(R.id.full_image_view);
        // Compares pixels with a fresh decode of picture i's asset; the cast expects a
        // BitmapDrawable.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(
                ctx.getAssets().open(PictureManager.getInstance().getPicture(i).getPath())));
    }

    private static int slideIndex(SlideShowActivity s) {
        s.findViewById(R.id.full_view).performClick();
        // getNextStartedActivity takes the intent off the queue, so each call sees only this
        // click's start; -9 marks a missing extra.
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("id", -9);
    }

    private int dynamic(int i) {
        android.database.Cursor c = DatabaseHelper.getInstance(ctx).rawQuery(
                "select dynamic from picture_tbl where _id=" + PictureManager.getInstance().getPictureId(i));
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void fullImageViewerJob() throws Exception {
        FullImageActivity a = start(FullImageActivity.class, 1);
        ImageView v = a.findViewById(R.id.full_image_view);
        assertTrue(shows(a, 1));
        fling(a, 200, 50);
        assertTrue(shows(a, 2));
        // The animation setting still has its default, so the swipe set a TranslateAnimation.
        assertTrue(v.getAnimation() instanceof TranslateAnimation);

        a.findViewById(R.id.full).performClick();
        assertFalse(Preferences.getBoolean(ctx, "A", true));
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, v.getScaleType());
        a.findViewById(R.id.anim).performClick();
        assertFalse(Preferences.getBoolean(ctx, "B", true));
        // Clearing the animation lets the next check show that, with "B" false, the swipe sets
        // none.
        v.setAnimation(null);
        fling(a, 50, 200);
        assertTrue(shows(a, 1));
        assertNull(v.getAnimation());

        a.onListClick(v);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(5, menu.getMenu().size());
        assertEquals(a.getString(R.string.del_from_lwp), menu.getMenu().findItem(3).getTitle());
        // Item 3 removes picture 1, so its dynamic column becomes -1; add then sets it back to 1.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(3));
        assertEquals(-1, dynamic(1));
        assertTrue(a.findViewById(R.id.add).isShown());
        a.findViewById(R.id.add).performClick();
        assertEquals(1, dynamic(1));
        assertTrue(a.findViewById(R.id.del).isShown());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        // The wallpaper is set off the main thread, so the test polls until the shadow holds a
        // system bitmap.
        TestSupport.waitFor(() -> shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        Field ad = InterstitialAdManager.class.getDeclaredField("admobAd");
        ad.setAccessible(true);
        InterstitialAdManager ads = InterstitialAdManager.peekInstance();
        Object loaded = ad.get(ads);
        assertNotNull(loaded);
        // With "n" at 4, this swipe from 1 to 0 makes the manager show and drop its interstitial.
        // Idling then runs the stub ad's posted callbacks, after which a different ad object is
        // held.
        Preferences.setInt(ctx, "n", 4);
        fling(a, 50, 200);
        assertTrue(shows(a, 0));
        assertNull(ad.get(ads));
        TestSupport.idle();
        assertNotNull(ad.get(ads));
        assertNotSame(loaded, ad.get(ads));
    }

    @Test
    public void slideShowJob() throws Exception {
        SlideShowActivity s = start(SlideShowActivity.class, 0);
        // A slide show started at 0 shows picture 1 first.
        assertEquals(1, slideIndex(s));
        assertTrue(shows(s, 1));
        // Three seconds of looper time advance the slide from 1 to 2.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, slideIndex(s));
        fling(s, 50, 200);
        assertEquals(1, slideIndex(s));
        // After the rightward fling the show keeps stepping backward, so 1 becomes 0.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, slideIndex(s));

        s.findViewById(R.id.full).performClick();
        assertFalse(Preferences.getBoolean(ctx, "A", true));
        assertEquals(ImageView.ScaleType.CENTER_INSIDE, ((ImageView) s.findViewById(R.id.full_image_view)).getScaleType());
        s.findViewById(R.id.anim).performClick();
        assertFalse(Preferences.getBoolean(ctx, "B", true));
    }

    @Test
    public void viewerAndSlideShowWrapAtBothEnds() throws Exception {
        FullImageActivity a = start(FullImageActivity.class, 0);
        fling(a, 50, 200);
        // A rightward swipe at 0 wraps to the last picture, and a leftward one from there wraps
        // back to 0.
        assertTrue(shows(a, last));
        fling(a, 200, 50);
        assertTrue(shows(a, 0));

        SlideShowActivity s = start(SlideShowActivity.class, last);
        // Started at the last index, the slide show wraps to 0 first.
        assertEquals(0, slideIndex(s));
        fling(s, 50, 200);
        assertEquals(last, slideIndex(s));
    }
}
