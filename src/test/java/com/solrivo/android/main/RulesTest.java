/*
 * Calls WallpaperUtils, PictureManager and DatabaseHelper directly, without screens, using native
 * graphics so that pixel values and bitmap recycling are real. Each test starts from reset shared
 * state and a database handle taken from WallpaperUtils. The rows() helper flattens picture_tbl
 * into one string of type-and-path pairs, so a whole table can be compared in a single assertion.
 * Other tests trace picture rotation, imports, missing files, the helper's open count, bitmap
 * sizing and sprite movement through worked values.
 */
package com.solrivo.android.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.model.BitmapSprite;
import com.solrivo.android.main.utility.WallpaperUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

/** The rules under the screens and the live wallpaper: picture rotation, import, missing files,
 * database, bitmaps, sprites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Context c = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        db = WallpaperUtils.getDatabase(c);
    }

    private String rows() {
        // group_concat joins the rows with commas and returns null for an empty table; type and
        // path are concatenated with no separator, as in "0sky.png".
        try (Cursor cur = db.rawQuery("select group_concat(type||path) from picture_tbl")) {
            cur.moveToFirst();
            return cur.getString(0);
        }
    }

    private static Bitmap bitmap(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static Paint paint(int color) {
        Paint p = new Paint();
        p.setColor(color);
        return p;
    }

    @Test
    public void nextPictureWrapsAndSkipsHiddenRows() {
        // With no rows the next id is -1. After row 2 is hidden with dynamic -1, picks cycle 1, 3,
        // 1, skipping the hidden row and wrapping after the last id.
        assertEquals(-1, WallpaperUtils.pickNextPictureId(c));
        for (String p : new String[]{"/a", "/b", "/c"}) WallpaperUtils.insertPicture(db, 1, p);
        ContentValues hidden = new ContentValues();
        hidden.put("dynamic", -1);
        db.update("picture_tbl", hidden, "_id=2", null);
        assertEquals(1, WallpaperUtils.pickNextPictureId(c));
        assertEquals(3, WallpaperUtils.pickNextPictureId(c));
        assertEquals(1, WallpaperUtils.pickNextPictureId(c));
    }

    @Test
    public void assetPicturesAreImportedOnce() {
        // The first import returns true and adds three type 0 rows; the second returns false and
        // changes nothing, and PictureManager holds exactly those three pictures.
        assertTrue(WallpaperUtils.importAssetPictures(db, c));
        assertEquals("0grass.png,0sky.png,0sunset.png", rows());
        assertFalse(WallpaperUtils.importAssetPictures(db, c));
        assertEquals("0grass.png,0sky.png,0sunset.png", rows());
        assertEquals(3, PictureManager.getInstance().getCount());
    }

    @Test
    public void missingPictureFileLeavesListAndTable() throws Exception {
        WallpaperUtils.insertPicture(db, 0, "sky.png");
        WallpaperUtils.insertPicture(db, 1, new File(c.getFilesDir(), "gone.png").getPath());
        PictureManager pm = PictureManager.getInstance();
        // A missing file yields a null stream; afterwards the manager counts one picture, the
        // table holds only the asset row, and that row still opens.
        assertNull(pm.openPictureStream(c, 1));
        assertEquals(1, pm.getCount());
        assertEquals("0sky.png", rows());
        pm.openPictureStream(c, 0).close();
        assertEquals(1, pm.getCount());
    }

    @Test
    public void transactionKeepsWorkAndSharedOpenSurvivesOneClose() {
        // Within this open, an insert made between beginTransaction and endTransaction is expected
        // to persist. One close then leaves the helper available, and only a second close makes it
        // unavailable.
        db.open();
        db.beginTransaction();
        WallpaperUtils.insertPicture(db, 1, "/x");
        db.endTransaction();
        db.close();
        assertTrue(db.isAvailable());
        assertEquals("1/x", rows());
        db.close();
        assertFalse(db.isAvailable());
    }

    @Test
    public void bitmapsAreLimitedCroppedAndShaped() throws Exception {
        Bitmap tall = bitmap(800, 1200, Color.BLUE);
        new Canvas(tall).drawRect(0, 0, 800, 100, paint(Color.RED));
        // Scaling 800×1200 by 0.5 gives 400×600, with the red band in rows 0 to 50. Red at y 45
        // and blue at y 55 show that the 500 kept rows start at the top. The source bitmap is
        // expected to be recycled.
        Bitmap limited = WallpaperUtils.limitBitmapSize(tall, 400, 500);
        assertEquals(400, limited.getWidth());
        assertEquals(500, limited.getHeight());
        assertEquals(Color.RED, limited.getPixel(200, 45));
        assertEquals(Color.BLUE, limited.getPixel(200, 55));
        assertTrue(tall.isRecycled());

        Bitmap wide = bitmap(200, 100, Color.BLUE);
        new Canvas(wide).drawRect(0, 0, 40, 100, paint(Color.RED));
        // A 200×100 source needs no scaling to reach height 100, so the centre crop keeps columns
        // 50 to 150. The red strip in columns 0 to 40 is cut away, leaving pixel x 1 blue.
        Bitmap cropped = WallpaperUtils.centerCropBitmap(wide, 100, 100);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(1, 50));

        WallpaperUtils.insertPicture(db, 0, "sky.png");
        // On a 300×500 screen, shape 3 gives a 100×100 sprite with a transparent corner and an
        // opaque centre, while shape 2 keeps the corner opaque. A sprite starting at x 300 moves
        // left at -3; otherwise it moves right at 3.
        BitmapSprite circle = WallpaperUtils.createSprite(0, 300, 500, 3, c);
        assertEquals(100, circle.bitmap.getWidth());
        assertEquals(100, circle.bitmap.getHeight());
        assertEquals(0, Color.alpha(circle.bitmap.getPixel(1, 1)));
        assertEquals(255, Color.alpha(circle.bitmap.getPixel(50, 50)));
        assertEquals(circle.x == 300 ? -3 : 3, circle.dx);
        BitmapSprite plain = WallpaperUtils.createSprite(2, 300, 500, 3, c);
        assertEquals(100, plain.bitmap.getHeight());
        assertEquals(255, Color.alpha(plain.bitmap.getPixel(1, 1)));
        // A 600×800 screen yields a sprite big enough that pixel (60, 100) lies inside the opaque
        // shape.
        BitmapSprite fitting = WallpaperUtils.createSprite(0, 600, 800, 3, c);
        assertEquals(255, Color.alpha(fitting.bitmap.getPixel(60, 100)));
    }

    @Test
    public void spritesLeavingTheScreenAreDropped() {
        // Each sprite is moved by its speed before drawing, so 10,10 plus 2,3 becomes 12,13. The
        // sprite at 95 moving 10 right lands at 105, off the 100-wide screen, so it is removed and
        // its bitmap recycled; the downward sprite is removed the same way.
        Bitmap screen = bitmap(100, 100, Color.WHITE);
        BitmapSprite in = new BitmapSprite(10, 10, 2, 3, bitmap(10, 10, Color.RED));
        BitmapSprite right = new BitmapSprite(95, 10, 10, 0, bitmap(10, 10, Color.RED));
        BitmapSprite down = new BitmapSprite(10, 95, 0, 10, bitmap(10, 10, Color.RED));
        Bitmap gone = right.bitmap;
        List<BitmapSprite> list = new ArrayList<>(Arrays.asList(in, right, down));
        WallpaperUtils.drawSprites(new Canvas(screen), list, 100, 100);
        assertEquals(Collections.singletonList(in), list);
        assertTrue(gone.isRecycled());
        assertEquals(12, in.x);
        assertEquals(13, in.y);
        // Pixel 15,15 lies inside the moved 10×10 sprite, and pixel 50,50 turning black shows the
        // white canvas is cleared to black before sprites are drawn.
        assertEquals(Color.RED, screen.getPixel(15, 15));
        assertEquals(Color.BLACK, screen.getPixel(50, 50));
    }
}
