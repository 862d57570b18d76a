/*
 * Robolectric tests of the gallery grid, the GalleryAdderActivity multi-picker and the
 * SelectorActivity live-set screen. They run against the real picture database and PictureManager.
 * setUp opens the shared DatabaseHelper, imports the asset pictures, stores their count in n,
 * writes two small PNG files and registers Media under the authority media to list them. Each test
 * taps grid cells, picks popup items by id, answers permission requests or delivers activity
 * results. It then checks picture_tbl rows, PictureManager counts, toasts, started intents and the
 * wallpaper.
 */
package com.solrivo.android.main;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.activity.FullImageActivity;
import com.solrivo.android.main.activity.GalleryActivity;
import com.solrivo.android.main.activity.GalleryAdderActivity;
import com.solrivo.android.main.activity.SelectorActivity;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The gallery, the multi-picker and the live-set selector. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Granted only where a test needs the adder to list device pictures without asking.
     */
    private static final String READ = "android.permission.READ_EXTERNAL_STORAGE";
    /**
     * Static because Media is created by the framework and reads it from there; setUp refills it
     * before registering the provider.
     */
    private static String[] files;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private PictureManager pm;
    private DatabaseHelper db;
    private int n;

    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            for (int i = 0; i < files.length; i++) c.addRow(new Object[]{i, files[i]});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        pm = PictureManager.getInstance();
        db = DatabaseHelper.getInstance(ctx);
        // The test holds its own open on the shared helper, so screens that close theirs do not
        // close the connection that rows() uses.
        db.open();
        // n is read after the import, so it is the number of asset pictures every test starts
        // from.
        WallpaperUtils.importAssetPictures(db, ctx);
        n = pm.getCount();
        // The files are written before the provider is registered, so its first query already sees
        // both.
        files = new String[]{png("a"), png("b")};
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private String png(String name) throws Exception {
        // Writes an 8x8 ARGB PNG into the app's files dir and returns its path; reusing a name
        // overwrites the same file.
        File f = new File(ctx.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    private int rows(String where) {
        // Counts picture_tbl rows that match a raw where clause; try-with-resources closes the
        // cursor.
        try (Cursor c = db.query("picture_tbl", null, where)) { return c.getCount(); }
    }

    private static GridView tap(Activity a, int pos) {
        GridView g = a.findViewById(R.id.gridview);
        // Idles first so the grid has laid out its children; performItemClick needs the child view
        // at pos.
        TestSupport.idle();
        g.performItemClick(g.getChildAt(pos), pos, g.getItemIdAtPosition(pos));
        return g;
    }

    /**
     * Takes the last popup shown and calls its click listener with the item of the given id, as a
     * user choice would. It returns the popup so a test can check which items it held.
     */
    private static PopupMenu choose(int id) {
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(id));
        return p;
    }

    // answers the last permission request with the write and read results
    private static void answer(Activity a, int write, int read) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // The results array is in write, read order and is matched to requestedPermissions by
        // position, so the request must list those two permissions in that order.
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{write, read});
    }

    @Test
    public void adderAddsAndRemovesDeviceImagesAndGalleryStoresThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        g.findViewById(R.id.add_multiple).performClick();
        Intent open = shadowOf(g).getNextStartedActivityForResult().intent;
        GalleryAdderActivity a = Robolectric.buildActivity(GalleryAdderActivity.class, open).setup().get();
        // Tapping the first cell adds that file. This gives the added toast, one type=1 row and
        // one more picture in PictureManager; a second tap removes it again.
        assertEquals(2, tap(a, 0).getAdapter().getCount());
        assertEquals("added", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows("type=1"));
        assertEquals(n + 1, pm.getCount());
        tap(a, 0);
        assertEquals(0, rows("type=1"));
        assertEquals(n, pm.getCount());

        a.findViewById(R.id.add).performClick();
        // The effects of add and del are not visible at once, so the test polls with waitFor until
        // rows and counts settle.
        TestSupport.waitFor(() -> rows("type=1") == 2);
        a.findViewById(R.id.del).performClick();
        TestSupport.waitFor(() -> rows("type=1") == 0 && pm.getCount() == n);
        a.findViewById(R.id.add).performClick();
        TestSupport.waitFor(() -> rows("type=1") == 2);
        // save finishes the adder with RESULT_OK and both paths in DATA_ARRAY.
        a.findViewById(R.id.save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(2, result.getStringArrayExtra("DATA_ARRAY").length);

        // Delivering that result to the gallery stores both paths, and its grid count becomes n +
        // 2.
        shadowOf(g).receiveResult(open, Activity.RESULT_OK, result);
        TestSupport.idle();
        assertEquals(2, rows("type=1"));
        assertEquals(n + 2, ((GridView) g.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void galleryMenusActOnThePicture() throws Exception {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = tap(g, 0);
        assertEquals(n, grid.getAdapter().getCount());
        // Waits until the first cell's thumbnail has been loaded.
        TestSupport.waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.tv)).getDrawable() != null);
        long id = pm.getPictureId(0);
        // A picture's popup offers only one of items 3 and 2. In the live set it offers 3, which
        // sets dynamic to -1. After that it offers 2, which sets dynamic back to 1 and makes
        // getPictureType(0) return 1.
        assertNull(choose(3).getMenu().findItem(2));
        assertEquals(1, rows("_id=" + id + " and dynamic=-1"));
        tap(g, 0);
        assertNull(choose(2).getMenu().findItem(3));
        assertEquals(1, rows("_id=" + id + " and dynamic=1"));
        assertEquals(1, pm.getPictureType(0));

        tap(g, 1);
        // Item 4 on the second cell starts FullImageActivity with the tapped position 1 as its id
        // extra.
        choose(4);
        Intent full = shadowOf(g).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("id", -1));
        tap(g, 0);
        // Item 1 sets the picture as the system wallpaper; waitFor polls until the shadow
        // wallpaper manager holds a bitmap.
        choose(1);
        WallpaperManager wm = WallpaperManager.getInstance(ctx);
        TestSupport.waitFor(() -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        tap(g, 1);
        long removed = pm.getPictureId(1);
        // Item 9 deletes the tapped picture's row and removes its cell from the grid.
        choose(9);
        assertEquals(0, rows("_id=" + removed));
        assertEquals(n - 1, grid.getAdapter().getCount());

        // onListClick on the full button opens the other menu. Its items then act as follows: 6
        // writes false under key A, 5 starts a screen with id 0, 8 starts one for result with code
        // 200, and 7 requests a permission with code 1.
        g.onListClick(g.findViewById(R.id.full));
        choose(6);
        assertFalse(Preferences.getBoolean(ctx, "A", true));
        choose(5);
        assertEquals(0, shadowOf(g).getNextStartedActivity().getIntExtra("id", -1));
        choose(8);
        assertEquals(200, shadowOf(g).getNextStartedActivityForResult().requestCode);
        choose(7);
        assertEquals(1, shadowOf(g).getLastRequestedPermission().requestCode);
    }

    /**
     * Returns the bitmap shown in the cell at pos, or null while none is loaded yet.
     */
    private static Bitmap shown(GridView grid, int pos) {
        Drawable d = ((ImageView) grid.getChildAt(pos).findViewById(R.id.tv)).getDrawable();
        return d == null ? null : ((BitmapDrawable) d).getBitmap();
    }

    @Test
    public void removingAPictureKeepsTheOthersThumbnails() throws Exception {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        GridView grid = g.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> shown(grid, 0) != null && shown(grid, 1) != null && shown(grid, 2) != null);
        tap(g, 0);
        choose(9);
        TestSupport.idle();
        // After the first picture is deleted, cells 0 and 1 must show different bitmaps, so no
        // thumbnail is shown twice.
        assertNotSame(shown(grid, 0), shown(grid, 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePictureSetsNoWallpaperWithoutCrash() throws Exception {
        File bad = new File(ctx.getFilesDir(), "bad.png");
        try (FileOutputStream out = new FileOutputStream(bad)) { out.write("no picture".getBytes()); }
        // Stored as a type 1 row after the n asset pictures, so it appears at grid position n.
        WallpaperUtils.insertPicture(db, 1, bad.getPath());
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        tap(g, n);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception from a thread started by the wallpaper action is captured here
        // instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        // Threads alive before the choice are recorded, so the test joins only the new ones, for
        // up to 5 s each.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        choose(1);
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(5000);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertNull(crash[0]);
        assertNull(shadowOf(WallpaperManager.getInstance(ctx)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void selectorFlipsLiveSet() throws Exception {
        SelectorActivity s = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        long id = pm.getPictureId(0);
        // In the selector each tap flips a picture between dynamic 1 and -1, and getPictureType
        // follows.
        tap(s, 0);
        assertEquals(-1, pm.getPictureType(0));
        assertEquals(1, rows("_id=" + id + " and dynamic=-1"));
        tap(s, 0);
        assertEquals(1, rows("_id=" + id + " and dynamic=1"));
        // del takes all n pictures out of the live set and add puts them all back.
        s.findViewById(R.id.del).performClick();
        assertEquals(n, rows("dynamic=-1"));
        assertEquals(-1, pm.getPictureType(2));
        s.findViewById(R.id.add).performClick();
        assertEquals(n, rows("dynamic=1"));
        assertEquals(1, pm.getPictureType(1));
        // img_ratio toggles key A, first to false and then to true.
        s.findViewById(R.id.img_ratio).performClick();
        assertFalse(Preferences.getBoolean(ctx, "A", true));
        s.findViewById(R.id.img_ratio).performClick();
        assertTrue(Preferences.getBoolean(ctx, "A", false));
    }

    @Test
    public void samePathStoredOnceAndDenialsAreReported() throws Exception {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        g.findViewById(R.id.add_multiple).performClick();
        Intent open = shadowOf(g).getNextStartedActivityForResult().intent;
        shadowOf(g).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("DATA_ARRAY", new String[]{files[0], files[0]}));
        TestSupport.idle();
        assertEquals(1, rows("path='" + files[0] + "'"));
        assertEquals(n + 1, pm.getCount());

        g.findViewById(R.id.add_single).performClick();
        // Both answers are -1, which means denied, so the single-pick request shows the gallery's
        // toast.
        answer(g, -1, -1);
        assertEquals("Picking image from gallery will work only if you grant the permission",
                ShadowToast.getTextOfLatestToast());

        // The adder is only created and has no read grant, so it asks for permission; denying both
        // finishes it with its own toast.
        GalleryAdderActivity a = Robolectric.buildActivity(GalleryAdderActivity.class, open).create().get();
        answer(a, -1, -1);
        assertTrue(a.isFinishing());
        assertEquals("Adding images from gallery will work only if you grant the permission",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readGrantSufficesWhereWriteIsRefused() {
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        g.findViewById(R.id.add_single).performClick();
        // Write refused (-1) but read granted (0): the gallery still starts the picker with
        // request code 100, and the adder stays open.
        answer(g, -1, 0);
        assertEquals(100, shadowOf(g).getNextStartedActivityForResult().requestCode);
        GalleryAdderActivity a = Robolectric.buildActivity(GalleryAdderActivity.class).create().get();
        answer(a, -1, 0);
        assertFalse(a.isFinishing());
    }
}
