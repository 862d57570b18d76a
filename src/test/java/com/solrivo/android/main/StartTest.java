/*
 * Robolectric tests of the first launch. The launch intent's MainActivity finishes at once and
 * starts DemoActivity, and ticking the terms box then pressing agree stores "l" as true and starts
 * MainActivity again. A second test follows the terms link to ShowTermsAndCondition and checks
 * that the "need_to_finish" extra makes it finish during create. Each test first clears singletons
 * through TestSupport.reset, since every test gets a new application.
 */
package com.solrivo.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.activity.DemoActivity;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.activity.ShowTermsAndCondition;
import com.solrivo.android.main.utility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start through the welcome screen and its terms. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void firstRunGoesThroughWelcomeToMainScreen() {
        // In a fresh app both keys are unset and read as 0, so 0 <= 0 holds.
        assertTrue(Preferences.getInt(context, "8", 0) <= Preferences.getInt(context, "7", 0));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create() runs: the finish and the start of DemoActivity have already happened by
        // then.
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        assertTrue(main.isFinishing());
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), welcome.getComponent().getClassName());

        // setup() runs through resume, so the views exist for the clicks below.
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, welcome).setup().get();
        demo.findViewById(R.id.cb_agree_terms_cond).performClick();
        demo.findViewById(R.id.agree_id).performClick();
        // Agreeing has stored "l" before the next MainActivity is started.
        assertTrue(Preferences.getBoolean(context, "l", false));
        Intent next = shadowOf(demo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // An unset "n" reads as 0, and this second MainActivity's full setup leaves it at 1.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertEquals(1, Preferences.getInt(context, "n", 0));
    }

    @Test
    public void termsOpenFromWelcomeAndCloseWhenAsked() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        demo.findViewById(R.id.terms_and_condition1).performClick();
        Intent terms = shadowOf(demo).getNextStartedActivity();
        assertEquals(ShowTermsAndCondition.class.getName(), terms.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ShowTermsAndCondition.class, terms).setup().get();
        assertTrue(shown.findViewById(R.id.scroller) != null);

        // The copied terms intent keeps its component, and with the extra set, create alone
        // finishes the activity.
        Activity closed = Robolectric.buildActivity(ShowTermsAndCondition.class,
                new Intent(terms).putExtra("need_to_finish", true)).create().get();
        assertTrue(closed.isFinishing());
    }
}
