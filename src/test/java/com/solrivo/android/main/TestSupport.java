package com.solrivo.android.main;

import android.os.Looper;

import com.solrivo.android.main.ads.InterstitialAdManager;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.gallery.PictureManager;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: fresh singletons for each test's new app, and waiting for work. */
public final class TestSupport {

    /** Drops the singletons a former test's app left behind; AsyncTasks run at once. */
    public static void reset() throws Exception {
        // Each class keeps its singleton in a static field named "instance". Renaming that field
        // makes this lookup throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, PictureManager.class, InterstitialAdManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // AsyncTask work then runs on the calling thread, so its results are in place when the
        // call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms, about 4 seconds, before the final check fails the test.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }
}
