/*
 * Drives the About screen under Robolectric by launching the info activity, reading its text
 * views, clicking each link by its visible label and checking the intent the activity starts next.
 * The click helper finds views by string resource, so the checks follow labels rather than view
 * ids. The choose helper opens the actions popup the same way and then fires one item's listener
 * directly. The activity field must be set before any helper runs.
 */
package com.solrivo.android.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.activity.InfoActivity;
import com.solrivo.android.main.activity.LicenceActivity;
import com.solrivo.android.main.activity.ShowTermsAndCondition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The About screen, its links and its action menu. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    private Activity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Clicks the first view in the window whose text matches the label, so a duplicate label
     * elsewhere would be clicked instead; the result is null when the click starts no activity.
     */
    private Intent click(int text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The popup must hold exactly four items, and the listener is called with the item found by id
     * rather than through a simulated tap.
     */
    private Intent choose(int id) {
        click(R.string.actions);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(4, menu.getMenu().size());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutScreenShowsInfoAndOpensLinks() throws Exception {
        a = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The store suffix is built from the runtime package name, so the rate, share and first
        // menu-item checks hold for any application id.
        String app = a.getString(R.string.app_name), store = "details?id=" + a.getPackageName();
        assertEquals(a.getString(R.string.version) + " 1.0", text(R.id.txt_version));
        assertEquals(app, text(R.id.app_name));
        assertEquals(a.getString(R.string.how_to_set_prefix) + " " + app + " from the list.", text(R.id.how_to_set));
        assertEquals("support@app.example", text(R.id.tv_email));

        Intent rate = click(R.string.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith(store));
        Intent more = click(R.string.more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().contains("/developer?id="));
        Intent share = click(R.string.share_link);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        // The email button starts a chooser, so the mail intent is first unwrapped from its
        // EXTRA_INTENT before its mailto data and recipient array are checked.
        Intent mail = click(R.string.email_to).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        Intent licence = click(R.string.licence);
        // The licence intent is fed into a real LicenceActivity so the check covers the HTML
        // loaded into its web view, not only the intent target.
        WebView web = Robolectric.buildActivity(LicenceActivity.class, licence).setup().get().findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Legal notice</h2>"));
        Intent terms = click(R.string.terms_of_service);
        assertEquals(ShowTermsAndCondition.class.getName(), terms.getComponent().getClassName());
        // Both legal links open the same activity and differ only in the for_policy extra, which
        // is false for terms and true for privacy.
        assertFalse(terms.getBooleanExtra("for_policy", false));
        Intent privacy = click(R.string.privacy_policy);
        assertEquals(ShowTermsAndCondition.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("for_policy", false));

        // Menu ids 1, 2 and 4 are expected to open the store page, a send intent and a chooser, in
        // that order.
        assertTrue(choose(1).getDataString().endsWith(store));
        assertEquals(Intent.ACTION_SEND, choose(2).getAction());
        assertEquals(Intent.ACTION_CHOOSER, choose(4).getAction());
    }
}
