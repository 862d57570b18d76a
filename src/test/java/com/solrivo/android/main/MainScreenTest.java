/*
 * Drives the main screen through Robolectric at a 1000dp-high configuration and checks how each
 * view maps to stored preferences, picture_tbl rows and started intents. Each test resets shared
 * state, sets preference "l" and starts MainActivity through start(), which idles the main looper
 * so start-up work has run before any check. Helpers then read the picture table, find views by
 * label or tag, pick rows from the newest list dialog and advance looper time. Imports and picks
 * are checked in both the database and PictureManager, so the two must agree.
 */
package com.solrivo.android.main;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.activity.GalleryActivity;
import com.solrivo.android.main.activity.GalleryAdderActivity;
import com.solrivo.android.main.activity.InfoActivity;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.activity.SlideShowActivity;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.dynamic.LiveService;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.utility.FlyingView;
import com.solrivo.android.main.utility.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's preview, settings, navigation, live wallpaper and single pick. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can pause and resume the same activity instance later.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Preferences.setBoolean(ctx, "l", true);
    }

    /**
     * Idles the looper after setup so that start-up imports and posted UI work are finished before
     * the activity is returned.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return a = controller.get();
    }

    /**
     * Opens and closes the helper around a single query, and closes the cursor first; the
     * empty-gallery test passes null to count the whole table.
     */
    private int rows(String where) {
        DatabaseHelper dh = DatabaseHelper.getInstance(ctx);
        dh.open();
        Cursor c = dh.query("picture_tbl", null, where);
        int n = c.getCount();
        c.close();
        dh.close();
        return n;
    }

    /**
     * Returns the first view whose text matches the label and throws IndexOutOfBoundsException
     * when none is found.
     */
    private View text(int res) {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, a.getString(res), View.FIND_VIEWS_WITH_TEXT);
        return out.get(0);
    }

    /**
     * Row indices are zero-based, and the tests expect the stored value to be the row plus one:
     * row 4 of the time list stores 5, row 19 stores 20 and row 6 stores 7.
     */
    private void pick(int viewId, int row) {
        a.findViewById(viewId).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, row, row);
    }

    /**
     * Moves the main looper clock forward and runs the tasks that fall due in that span; this is
     * how the sprite and slide timers are driven.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next started activity from the shadow queue, so each call consumes one intent, and
     * returns null when the queue is empty.
     */
    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException if the view is not an ImageView holding a BitmapDrawable.
     */
    private static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    @Test
    public void previewShowsImportedPicturesAsSpritesGridAndTimedSlide() throws Exception {
        // Start-up is expected to set "J" and import the three asset pictures as type 0 rows,
        // which should be visible both in the table and in PictureManager.
        start();
        assertTrue(Preferences.getBoolean(ctx, "J", false));
        assertEquals(3, rows("type=0 and path in ('sky.png','grass.png','sunset.png')"));
        assertEquals(3, PictureManager.getInstance().getCount());
        FlyingView flying = a.findViewById(R.id.flying_view_right);
        Field items = FlyingView.class.getDeclaredField("items");
        items.setAccessible(true);
        // Advances 12 ms per poll until the right flying view's private item list is non-empty,
        // because sprites appear only after timed frames.
        TestSupport.waitFor(() -> {
            advance(12);
            return !((List<?>) items.get(flying)).isEmpty();
        });

        // After the background tap and 20 ms, the ninth left cell and the right slide are expected
        // to hold bitmaps; 2.5 s later the right slide must show a different Bitmap object.
        a.findViewById(R.id.imageFilterBackground).performClick();
        advance(20);
        assertNotNull(shown(a.findViewById(R.id.slide_gallery_left_9)));
        Bitmap first = shown(a.findViewById(R.id.slide_gallery_right));
        assertNotNull(first);
        advance(2500);
        assertNotSame(first, shown(a.findViewById(R.id.slide_gallery_right)));
    }

    @Test
    public void settingsStoreWhatTheirViewsChoose() {
        start();
        // Row 1 of the unit list stores 60 in "3" and rewrites "5" as amount times unit. The
        // result of 600 implies an amount of 10 before the pick. Choosing 5 on the time list then
        // gives 5 × 60 = 300.
        pick(R.id.btn_unit, 1);
        assertEquals(60, Preferences.getInt(ctx, "3", 0));
        assertEquals(600, Preferences.getInt(ctx, "5", 0));
        pick(R.id.et_time, 4);
        assertEquals(5, Preferences.getInt(ctx, "4", 0));
        assertEquals(300, Preferences.getInt(ctx, "5", 0));
        assertEquals("5", ((TextView) a.findViewById(R.id.et_time)).getText().toString());
        assertEquals(a.getString(R.string.minute), ((TextView) a.findViewById(R.id.btn_unit)).getText().toString());
        pick(R.id.et_max_image, 19);
        assertEquals(20, Preferences.getInt(ctx, "H", 0));
        assertEquals("20", ((TextView) a.findViewById(R.id.et_max_image)).getText().toString());
        pick(R.id.txt_speed, 6);
        assertEquals(7, Preferences.getInt(ctx, "I", 0));

        // Here the background tap is expected to turn "F" false and make layout_usual visible.
        a.findViewById(R.id.imageFilterBackground).performClick();
        assertFalse(Preferences.getBoolean(ctx, "F", true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_usual).getVisibility());
        ViewGroup shapes = a.findViewById(R.id.shape_layout);
        // Shape rows act as a radio group: clicking the fourth child stores 3 in "K" and checks
        // only that row's radio button, clearing the first.
        shapes.getChildAt(3).performClick();
        assertEquals(3, Preferences.getInt(ctx, "K", 0));
        assertTrue(((RadioButton) ((ViewGroup) shapes.getChildAt(3)).getChildAt(0)).isChecked());
        assertFalse(((RadioButton) ((ViewGroup) shapes.getChildAt(0)).getChildAt(0)).isChecked());
        ((View) a.findViewById(R.id.cb_ratio).getParent()).performClick();
        assertFalse(Preferences.getBoolean(ctx, "9", true));
        for (int id : new int[]{R.id.cb_swipe_enable, R.id.cb_screen_on, R.id.cb_on_each}) {
            a.findViewById(id).performClick();
        }
        assertFalse(Preferences.getBoolean(ctx, "G", true));
        assertFalse(Preferences.getBoolean(ctx, "1", true));
        assertFalse(Preferences.getBoolean(ctx, "2", true));
    }

    @Test
    public void dialogButtonsKeepStoredUnitAndAmount() {
        start();
        pick(R.id.btn_unit, 1);
        // Writes 30 to "4" without going through the views. Closing either dialog with OK or
        // Cancel is then expected to keep "4" at 30 and "3" at 60, with "5" at 30 × 60 = 1800.
        Preferences.putInt(ctx, "4", 30);
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            for (int view : new int[]{R.id.et_time, R.id.btn_unit}) {
                a.findViewById(view).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
                // Idles after each button press so that any work the dialog posts runs before the
                // preferences are read.
                TestSupport.idle();
                assertEquals(30, Preferences.getInt(ctx, "4", 0));
                assertEquals(60, Preferences.getInt(ctx, "3", 0));
                assertEquals(1800, Preferences.getInt(ctx, "5", 0));
            }
        }
    }

    /**
     * Finds a row of all_item by its string tag, such as onInfoClick. Only children currently
     * attached to the RecyclerView are searched, so a row outside the laid-out area throws
     * AssertionError with the tag.
     */
    private View row(String method) {
        RecyclerView list = a.findViewById(R.id.all_item);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (method.equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        }
        throw new AssertionError(method);
    }

    /**
     * Throws NullPointerException when no activity was started or the intent has no explicit
     * component.
     */
    private String nextClass() {
        return next().getComponent().getClassName();
    }

    @Test
    public void navigationReachesScreensMenusAndStorePages() {
        start();
        row("onInfoClick").performClick();
        assertEquals(InfoActivity.class.getName(), nextClass());
        row("onSearchClick").performClick();
        // The search row opens the developer's store page as a view URL rather than an activity of
        // the app.
        assertEquals("https://play.google.com/store/apps/developer?id=SampleDeveloper", next().getDataString());

        text(R.string.actions).performClick();
        // Popup items are fired by id through performIdentifierAction: id 1 opens this app's store
        // page, and id 5 on a freshly opened popup starts the slide show.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        assertEquals("https://play.google.com/store/apps/details?id=" + ctx.getPackageName(), next().getDataString());
        text(R.string.actions).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(5, 0);
        assertEquals(SlideShowActivity.class.getName(), nextClass());

        text(R.string.view).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.view_gallery, 0);
        assertEquals(GalleryActivity.class.getName(), nextClass());
    }

    @Test
    public void liveWallpaperIsOfferedAndButtonsFollowIt() throws Exception {
        start();
        // While the service is not the wallpaper, need_live starts the system live-wallpaper
        // change screen preset to LiveService, and remove_live stays hidden.
        a.findViewById(R.id.need_live).performClick();
        Intent set = next();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        ComponentName live = new ComponentName(ctx, LiveService.class);
        assertEquals(live, set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(View.GONE, a.findViewById(R.id.remove_live).getVisibility());

        // The permission lets the shadow WallpaperManager accept setWallpaperComponent. The two
        // buttons are expected to swap only after the activity is paused and resumed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(ctx).setWallpaperComponent(live);
        controller.pause().resume();
        assertEquals(View.GONE, a.findViewById(R.id.need_live).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.remove_live).getVisibility());
        a.findViewById(R.id.remove_live).performClick();
        // Removal is awaited by polling, because need_live may become visible later than the click
        // returns.
        TestSupport.waitFor(() -> a.findViewById(R.id.need_live).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.remove_live).getVisibility());
    }

    @Test
    public void singlePickStoresPickedFile() throws Exception {
        start();
        // The single-pick row first requests permissions with code 1. Granting both must start a
        // chooser for result with code 100, wrapping a GET_CONTENT intent for any image type.
        row("onSingleClick").performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        a.onRequestPermissionsResult(1, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        Intent get = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        File file = new File(ctx.getFilesDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file URI returned by the picker is expected to become a type 1 row holding the file's
        // path and to be added to PictureManager.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(1, rows("type=1 and path='" + file.getPath() + "'"));
        assertTrue(PictureManager.getInstance().containsPath(file.getPath()));

        int count = PictureManager.getInstance().getCount();
        // A content URI that resolves to nothing must add no row with a null path and must leave
        // the picture count unchanged.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertEquals(0, rows("path is null"));
        assertEquals(count, PictureManager.getInstance().getCount());

        // A provider answering the downloads-documents interface is registered under this
        // authority. A document URI whose id is raw: followed by a path is then expected to store
        // that bare path as a type 1 row.
        String authority = "com.android.providers.downloads.documents", dl = file.getParent() + "/dl.png";
        ComponentName downloads = new ComponentName(ctx, "Downloads");
        shadowOf(ctx.getPackageManager()).addProviderIfNotPresent(downloads).authority = authority;
        shadowOf(ctx.getPackageManager()).addIntentFilterForProvider(downloads,
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(authority, "raw:" + dl)));
        assertEquals(1, rows("type=1 and path='" + dl + "'"));
    }

    @Test
    public void emptyGallerySendsViewersToMultiPicker() {
        // When "J" is already true at start-up, the table is expected to stay empty, unlike the
        // default start, which imports three pictures.
        Preferences.setBoolean(ctx, "J", true);
        start();
        assertEquals(0, rows(null));
        // Each of the four entry points must show the empty-gallery toast and open the
        // multi-picker; toasts are reset each round so a toast from an earlier click cannot
        // satisfy the check.
        for (View v : new View[]{a.findViewById(R.id.need_live), a.findViewById(R.id.full),
                a.findViewById(R.id.clip), row("onGalleryClick")}) {
            ShadowToast.reset();
            v.performClick();
            assertEquals(GalleryAdderActivity.class.getName(), nextClass());
            assertEquals("Gallery is empty, add some images first", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deniedPermissionExplainsPicking() {
        start();
        // A denied result for request code 1 only shows an explanation toast and starts no
        // activity.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Picking image from gallery will work only if you grant the permission",
                ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }
}
