/*
 * Robolectric tests that build MainActivity and FullImageActivity and then check the banner area,
 * the interstitial and the app-open ad. They check these through views, log tags and private
 * fields read by reflection. Before each test, setUp calls TestSupport.reset and stores true under
 * key l. Delays are driven by advancing the main looper clock with idleFor rather than by real
 * waiting.
 */
package com.solrivo.android.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.bithy.android.lwplion.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.solrivo.android.main.activity.FullImageActivity;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.ads.AppOpenManager;
import com.solrivo.android.main.ads.InterstitialAdManager;
import com.solrivo.android.main.utility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Banner rotation and hiding, interstitial on return to the main screen, app-open ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * This application is the Context used for preferences and for the shadow package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Written before any activity is built, so every screen in these tests reads true for key
        // l.
        Preferences.setBoolean(app, "l", true);
    }

    private static ViewGroup banner(Activity a) {
        return a.findViewById(R.id.templateContainer);
    }

    /**
     * Returns the visibility of the banner container's parent, which the tests treat as the ad
     * area: VISIBLE or GONE.
     */
    private static int area(Activity a) {
        return ((View) banner(a).getParent()).getVisibility();
    }

    /**
     * Advances the main looper clock by ms milliseconds and runs the tasks that fall due, so
     * delayed posts fire at once.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void mainScreenShowsBanner() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ad = banner(main).getChildAt(0);
        assertTrue(ad instanceof AdView);
        // The banner's AdView holds a TextView as its first child, and its text Ad shows that the
        // banner was filled.
        assertEquals("Ad", ((TextView) ((ViewGroup) ad).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, area(main));
    }

    @Test
    public void returnToMainScreenShowsInterstitialOnlyInForeground() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Clicking the full button starts a screen for result. Its intent is kept so the same
        // result can be delivered twice.
        main.findViewById(R.id.full).performClick();
        Intent full = shadowOf(main).getNextStartedActivityForResult().intent;
        c.pause();
        // The first result arrives while the activity is paused. After 100 ms, no log may exist
        // under the tag before showing admob, so nothing is shown in the background.
        shadowOf(main).receiveResult(full, Activity.RESULT_CANCELED, null);
        idleFor(100);
        assertTrue(ShadowLog.getLogsForTag("before showing admob").isEmpty());
        c.resume();
        // After resume the same result is delivered again, and this time a log under reloading
        // after dismiss must appear.
        shadowOf(main).receiveResult(full, Activity.RESULT_CANCELED, null);
        idleFor(100);
        assertFalse(ShadowLog.getLogsForTag("reloading after dismiss").isEmpty());
    }

    // third open of the app, with its lifecycle observed; gives the app-open ad's showing flag
    private Field startWithAppOpenAds() throws Exception {
        // Sets up the provider that initializes ProcessLifecycleOwner, so process start and stop
        // events are dispatched as on a device.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Key n is set to 3 before app.onCreate runs again, so the application's start code reads
        // it.
        Preferences.putInt(app, "n", 3);
        app.onCreate();
        // isAdShowing is static, so callers pass null to getBoolean.
        Field showing = AppOpenManager.class.getDeclaredField("isAdShowing");
        showing.setAccessible(true);
        return showing;
    }

    // leaves the app, then comes back to the main screen, where the app-open ad shows
    private static void leaveAndReturn(ActivityController<MainActivity> c, Field showing) throws Exception {
        c.pause().stop();
        // ProcessLifecycleOwner sends its stop event only after a short delay once the last
        // activity stops; 701 ms passes that delay.
        idleFor(701);
        c.restart();
        // The app-open ad must already be flagged as showing on restart, before resume is called.
        assertTrue(showing.getBoolean(null));
        c.resume();
        TestSupport.idle();
    }

    @Test
    public void appOpenAdShownWhenAppReturnsAfterThirdOpen() throws Exception {
        Field showing = startWithAppOpenAds();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        leaveAndReturn(c, showing);
        // After resume and idling, the flag must be false again.
        assertFalse(showing.getBoolean(null));
        c.pause().stop();
        // Ends with the app left and the stop delay passed, which is the same state that
        // leaveAndReturn starts from.
        idleFor(701);
    }

    @Test
    public void interstitialKeepsTheMainScreenThatIsThereNow() throws Exception {
        // recreate() replaces the activity, and c.get() returns the new instance; the interstitial
        // manager's private activity field must hold exactly that instance.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup().recreate();
        Field shownOn = InterstitialAdManager.class.getDeclaredField("activity");
        shownOn.setAccessible(true);
        assertSame(c.get(), shownOn.get(InterstitialAdManager.peekInstance()));
    }

    @Test
    public void appOpenAdShownWhenAppReturnsAfterLeavingAnotherScreen() throws Exception {
        Field showing = startWithAppOpenAds();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.full).performClick();
        Intent intent = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        c.pause();
        // Calls both controllers in the order a device uses for a forward and back move. Main
        // pauses, the full screen starts, and main stops. Then the full screen pauses, main
        // restarts and resumes, and the full screen stops and is destroyed.
        ActivityController<FullImageActivity> full = Robolectric.buildActivity(FullImageActivity.class, intent).setup();
        c.stop();
        full.pause();
        c.restart().resume();
        full.stop().destroy();
        // Only after that round trip does the app leave and return, and the app-open ad must still
        // show.
        leaveAndReturn(c, showing);
        c.pause().stop();
        idleFor(701);
    }

    @Test
    public void bannerFailureWithNoProviderLeftHidesAdArea() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field listener = AdView.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(banner(main).getChildAt(0))).onAdFailedToLoad(new LoadAdError());
        // With no other banner source to try, the container is emptied and its parent is hidden.
        assertEquals(0, banner(main).getChildCount());
        assertEquals(View.GONE, area(main));
    }

    @Test
    public void adAreaHiddenAfterADayWithMoreThanTenOpens() {
        long now = System.currentTimeMillis();
        // 86400000 ms is one day and 3600000 ms is one hour. Installed two days ago with 10 opens,
        // the area stays VISIBLE. Installed one hour ago with 11 opens, it stays VISIBLE.
        // Installed two days ago with 11 opens, it is GONE. The area hides only when both hold.
        assertEquals(View.VISIBLE, areaAfter(now - 2 * 86400000L, 10));
        assertEquals(View.VISIBLE, areaAfter(now - 3600000L, 11));
        assertEquals(View.GONE, areaAfter(now - 2 * 86400000L, 11));
    }

    private int areaAfter(long installed, int opens) {
        // Sets the package's firstInstallTime in the shadow package manager, so the new screen
        // sees the chosen install time.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;
        Preferences.putInt(app, "n", opens);
        // Only create() runs, so the visibility checked is the one decided during onCreate.
        return area(Robolectric.buildActivity(MainActivity.class).create().get());
    }
}
