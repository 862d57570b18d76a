/*
 * Static helpers for a wallpaper that moves pictures across the screen as sprites, plus setting
 * the system wallpaper, resolving picture URIs to file paths, ad setup and store links. Pictures
 * are rows of "picture_tbl" in the DatabaseHelper singleton: type 0 means a path inside the app
 * assets, and any other type means a file path. importAssetPictures and insertPicture add rows,
 * pickNextPictureId walks them round-robin, and openPictureStream opens the chosen row.
 * createSprite and drawPicture decode that stream twice, first for bounds and then sampled, and
 * then fit it with limitBitmapSize or crop it with centerCropBitmap as the boolean preference "9"
 * says. Both resize helpers recycle the bitmap they are given whenever they return a different
 * one, so callers must only use the result afterwards.
 */
package com.solrivo.android.main.utility;

import android.annotation.SuppressLint;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.BitmapSprite;
import com.solrivo.android.main.model.PictureItem;
import com.solrivo.android.main.gallery.PictureManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Members are all static; the state they share lives in Preferences keys, the DatabaseHelper and
 * PictureManager singletons and the ad SDKs' global settings.
 */
@SuppressWarnings("all")
public final class WallpaperUtils {

    /**
     * Starts the ad SDKs and registers test devices; every failure is printed and swallowed, so
     * the caller never sees an exception.
     */
    public static void initAds(@NonNull final Context context){
        try {
            // The listener runs after initialization completes and then sets ad audio volume to 0.
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    try {
                        MobileAds.setAppVolume(0.0f);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Requests from devices whose ids are in this list are served test ads by the SDK.
            final List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add("6DE442EC51316282C60ABE66B1204638");
            testDeviceIds.add("5E42495F91BFF3DACC77449B1E6EDACA");
            testDeviceIds.add("7C0AC611C46A4DF50EE368C3E9F6F9F0");
            testDeviceIds.add("DE00C64EDACA058C1099C7087757E96E");
            testDeviceIds.add("DD186B97FE17B17184B15E7BAD2C726C");
            testDeviceIds.add("0A7FE288D26D471E2D5B8BF6371018EC");
            testDeviceIds.add("B1FE1E79436921B6586C8A889761C270");
            testDeviceIds.add("A40CEC19311DD006192DFF032FB7CCB4");
            testDeviceIds.add("94B07BF97F43234131DE987AD43F6D4B");
            testDeviceIds.add("BE95161C1D6A63C65DD935F442AD5B6C");
            testDeviceIds.add("11B9930F9B02FB77C98D9018EEE8AA39");
            testDeviceIds.add("457406F110EFAA9FEA942EFDE9ACF402");
            testDeviceIds.add("F1846E400739DB934D620962CBD2D56C");
            testDeviceIds.add("C62DC4108AFE9DEAEEBA8A50B27B41F9");
            testDeviceIds.add("10B8F58382902FE7FDE6B91F1E937BA2");
            testDeviceIds.add("971C88DC32E496F0154C580B554ED2C9");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);
            try {
                // Because of the isInitialized check, the second network is started and its test
                // devices are registered only on a call that finds it uninitialized; later calls
                // skip the whole block.
                if (!AudienceNetworkAds.isInitialized(context)) {
                    AudienceNetworkAds.initialize(context);
                    AdSettings.addTestDevice("ca02d040-8e5a-460e-87bf-714e8b3a6b8a");
                    AdSettings.addTestDevice("6c85213f-d6f4-455b-b83a-62fd09fc5207");
                    AdSettings.addTestDevice("2722a62e-4ab3-42c1-9653-25070c0c4bbc");
                    AdSettings.addTestDevice("5e8772d6-d98c-46ee-962e-1c63e4405fc2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the package's first install time in milliseconds since the epoch, as PackageManager
     * reports it, or 0 when the package name cannot be found.
     */
    public static long getFirstInstallTime(@NonNull final Context context){
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Nullable
    public static AdRequest buildAdRequest(Context context) {
        // The integer preference "n" sets the content cap. At 5 or less, or when unset (read as
        // 0), the request carries a "max_ad_content_rating" of PG; from 6 up no cap is sent.
        final boolean useExtendedPG = Preferences.getInt(context, "n", 0) > 5;
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!useExtendedPG){
            final Bundle extras = new Bundle();
            extras.putString("max_ad_content_rating", "PG");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * Looks up the row by id and opens its picture: type 0 reads the path from the app assets, and
     * any other type opens it as a file. Returns null when the database cannot be opened or
     * opening fails; the caller owns any stream it gets and must close it.
     */
    private static InputStream openPictureStream(final long pictureId, @NonNull final Context context) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        if (!dbHelper.open())
            return null;
        final Cursor cursor = dbHelper.query(
                "picture_tbl",
                new String[]{"type", "path"},
                "_id=" + pictureId
        );
        int type = 0;
        File file;
        InputStream inputStream = null;
        String path = "";
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("type");
            type = cursor.getInt(columnIndex);
            columnIndex = cursor.getColumnIndex("path");
            path = cursor.getString(columnIndex);
        }
        try {
            if (type == 0) {
                inputStream = context.getAssets().open(path);
            }else {
                file = new File(path);
                inputStream = new BufferedInputStream(new FileInputStream(file));
            }
        } catch (FileNotFoundException e) {
            // A missing picture file removes its row, so pickNextPictureId no longer offers that
            // id; the stream stays null.
            dbHelper.delete("picture_tbl", "_id=" + pictureId, null) ;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (cursor != null)
            cursor.close();
        return inputStream;
    }

    /**
     * Returns the subsampling factor from bounds read earlier: the smaller of the rounded height
     * and width ratios, or 1 when the picture already fits. Example: a 2000x3000 picture with a
     * 400x400 request gives round(7.5)=8 and round(5.0)=5, so 5 is chosen.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /*
    * @see ImageView.ScaleType#CENTER_CROP
    * */
    @Nullable
    public static Bitmap centerCropBitmap(@NonNull final Bitmap bitmap, int targetHeight, int targetWidth)  {
        // Scales the picture to cover the whole target, keeping its aspect ratio, and centres it
        // so the overflow is cut evenly from both sides. Note that height comes before width in
        // the parameters. Example: a 400x200 picture into a 300x300 target scales by max(0.75,
        // 1.5)=1.5 to 600x300 and is placed at x=-150, so 150 pixels are cut from each side.
        try {
            final int bW = bitmap.getWidth();
            final int bH = bitmap.getHeight();
            final float scaleFactor = Math.max(targetWidth / (float) bW, targetHeight / (float) bH);

            final float newWidth = bW * scaleFactor;
            final float newHeight = bH * scaleFactor;
            final float px = (targetWidth - newWidth) / 2;
            final float py = (targetHeight - newHeight) / 2;

            final RectF outRect = new RectF(px, py, newWidth + px, newHeight + py);

            // The output keeps the source config, and drawing with a null source rect takes the
            // whole picture.
            Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, bitmap.getConfig());
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(bitmap, null, outRect, null);
            // The input is recycled on success, so callers must use only the returned bitmap.
            bitmap.recycle();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    * Create a BitmapSprite instance only if no exception
    * occurs. Note that 'throws Exception '
    * */
    @Nullable
    public static BitmapSprite createSprite(final int shape, final int deviceWidth, int deviceHeight,
                                            final int speed, @NonNull final Context context)
                                            throws Exception {

        /*
        * Create a bitmap with a nice shape or round shape
        * */
        final int pictureId = WallpaperUtils.pickNextPictureId(context);
        // -1 means the table has no pickable picture or could not be opened.
        if (pictureId == -1)
            return null;
        // A bounds-only decode reads no pixels but still consumes the stream, so the picture is
        // opened a second time for the real decode.
        InputStream inputStream = WallpaperUtils.openPictureStream(pictureId, context);
        BitmapFactory.Options options = new BitmapFactory.Options() ;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        // Sprite targets are squares one third of the screen width on a side; a 1080-wide screen
        // gives 360.
        final int maxBitmapSize = deviceWidth/3;
        final int sampleSize = WallpaperUtils.calculateSampleSize(options, maxBitmapSize, maxBitmapSize);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        inputStream.close();
        inputStream = WallpaperUtils.openPictureStream(pictureId, context);
        Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        if (deviceWidth <= 0 || sourceBitmap == null)
            return null;
        Bitmap result ;

        // With preference "9" (default true) the whole picture is shrunk to fit the square; with
        // false it is cropped by centerCropBitmap to fill the square.
        if (Preferences.getBoolean(context, "9", true))
            result = WallpaperUtils.limitBitmapSize(sourceBitmap, maxBitmapSize, maxBitmapSize) ;
        else result = WallpaperUtils.centerCropBitmap(sourceBitmap, maxBitmapSize, maxBitmapSize);
        // When the helper returned a new bitmap this frees the decoded source. A picture that
        // already fits comes back as the same object, which the sprite keeps.
        if (result != sourceBitmap)
            sourceBitmap.recycle();
        // Either helper returns null on failure, which yields no sprite.
        if (result == null)
            return null;


        Random random = new Random();

        /*
        * Randomly create x and y use any side of the screen.
        * */
        int x = -deviceWidth/3 + random.nextInt(deviceWidth + maxBitmapSize);
        // x starts between -deviceWidth/3 and deviceWidth + maxBitmapSize - deviceWidth/3, and y
        // spans the height with the same width-derived offset. For a 1080-wide screen, x runs from
        // -360 to 1079. x is then snapped to an edge below, while y keeps its random value.
        int y = -deviceWidth/3 + random.nextInt(deviceHeight + maxBitmapSize);
        int dx;
        int dy;

        /*
        * Figure out the correct direction and start from the matching screen edge
        * */
        if (x >= deviceWidth/2) {
            // A sprite picked in the right half starts at the right edge moving left; one in the
            // left half starts a third of the screen width beyond the left edge moving right.
            // Vertical direction follows y the same way, so sprites in the lower half drift
            // upward. Example: width 1080 and x=700 give x=1080 and dx=-speed.
            dx = speed * -1;
            x = deviceWidth;
        } else {
            dx = speed ;
            x = -deviceWidth/3;
        }

        if (y >  deviceHeight/2)
            dy = speed * - 1;
        else
            dy = speed;


        BitmapSprite sprite;
        /*
        * Create nice bitmap shape; shape 2 keeps the plain rectangle
        * */
        if (shape == 2){
            // Shape 2 uses the fitted bitmap as it is; every other value goes through the mask.
            sprite = new BitmapSprite(x, y, dx, dy, result);
        } else {
            // Apply shape mask
            final Bitmap shapeBitmap = WallpaperUtils.applyShapeMask(result, shape);
            // The mask draws into a new bitmap, so the fitted one is recycled here. If the mask
            // returns null, the sprite holds a null bitmap, which drawSprites drops on its first
            // pass.
            result.recycle();
            sprite = new BitmapSprite(x, y, dx, dy, shapeBitmap);
        }

        return sprite;
    }


    /*
     * Draw given list of BitmapSprite use given Canvas.
     * Note that this method may modify the source list.
     * */
    public static void drawSprites(@NonNull final Canvas canvas, @NonNull final List<BitmapSprite> list,
                                   final int deviceWidth, final int deviceHeight ) {
        // Draws one frame. It clears to black, draws each live sprite at its position and then
        // moves it by dx and dy, so each move shows on the next frame.
        canvas.save();
        // fill screen with bg color
        canvas.drawColor(Color.BLACK);
        // Other threads that add or remove sprites must lock this same list object, or the
        // iterator here could fail mid-frame.
        synchronized (list) {

            // recycle bitmap and delete from dataset
            for (Iterator<BitmapSprite> iterator = list.iterator(); iterator.hasNext(); ) {
                BitmapSprite b = iterator.next();

                if (b == null) {
                    iterator.remove();
                    continue;
                }

                // A null bitmap, set below after recycling or left by a null mask result, throws
                // here, and that sprite is removed like a recycled one.
                try {
                    if (b.bitmap.isRecycled()) {
                        iterator.remove();
                        continue;
                    }
                }catch (Exception e){
                    iterator.remove();
                    continue;
                }

                canvas.drawBitmap(b.bitmap, b.x, b.y, null);
                b.x += b.dx;
                b.y += b.dy;


                // A sprite is dropped and its bitmap recycled once its top-left corner reaches the
                // right or bottom edge, or a third of the screen width beyond the left or top
                // edge. Only the position after the move is tested. Example: width 1080 and speed
                // 5: a sprite starting at x=1080 moves to 1075 after its first draw and stays.
                if (b.y >= deviceHeight || b.x >= deviceWidth ||
                        b.y <= 0 - deviceWidth/3 || b.x <= 0 - deviceWidth/3) {
                    iterator.remove();
                    b.bitmap.recycle();
                    b.bitmap = null;
                }
            }
        }

    }

    /**
     * Input must be not recycled
     */
    @Nullable
    private static Bitmap applyShapeMask(@NonNull final Bitmap input, int maskType) {

        // Builds an ARGB_8888 bitmap the same size as the input, with pixels outside the clip path
        // left transparent. The input is drawn unscaled at the origin and left for the caller to
        // recycle. Mask 0 is a circle, 1 a heart and 3 a star.
        try {
            final int outputWidth = input.getWidth();
            final int outputHeight = input.getHeight();

            //This is the final bitmap we are going to output.
            Bitmap resultBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);

            Path path = new Path();

            // The radius is half the shorter side, so on a 360x200 bitmap the circle has radius
            // 100, is centred at (180,100), and the extra width is clipped away.
            if (maskType == 0) {
            /*
            * Round shape
            * */
                path.addCircle(
                        (outputWidth / 2),
                        (outputHeight / 2),
                        Math.min(outputWidth, outputHeight) / 2,
                        Path.Direction.CCW);

            }
            else if (maskType == 1) {
            /*
            * Heart shape
            * */
                path.moveTo(outputWidth/2, outputHeight/5);
                // Coordinates are integer fractions of the size, so the heart fills the box. It
                // starts at the dip one fifth down the middle, curves out to the left side, down
                // to the point at the bottom centre, up the right side and back. For 360x360 the
                // dip is at (180,72) and the point at (180,360).
                path.cubicTo(outputWidth*5/14,0,         0,outputHeight/15,       outputWidth/28,outputHeight*2/5);
                path.cubicTo(outputWidth/14,outputHeight*2/3, outputWidth*3/7,outputHeight*5/6,   outputWidth/2,outputHeight);
                path.cubicTo(outputWidth*4/7,outputHeight*5/6,   outputWidth*13/14,outputHeight*2/3, outputWidth*27/28,outputHeight*2/5);
                path.cubicTo(outputWidth, outputHeight/15,  outputWidth*9/14,0,          outputWidth/2, outputHeight/5);
            }
            else if (maskType == 3) {
            /*
                * Star shape
                * */
                final float cx = outputWidth / 2;
                // The star is sized from half the shorter side and measured from the top, with x
                // offset so it sits centred horizontally. For 360x360, radius 180 and left 0 give
                // points (90,151.2), (270,151.2), (122.4,261), (180,90) and (237.6,261), closing
                // back at the start.
                final float radius = Math.min(outputWidth, outputHeight) / 2.0f;
                final float left = cx - radius;
                final float topY = 0.5f*radius;
                final float armY = 0.84f*radius;
                final float bottomY = 1.45f*radius;

                path.moveTo(left + topY, armY);
                path.lineTo(1.5f*radius + left, armY);
                path.lineTo(0.68f*radius + left, bottomY);
                path.lineTo(1.0f*radius + left, topY);
                path.lineTo(left + radius*1.32f, bottomY);
                path.lineTo(left + topY, armY);
            }
            else
                path = null;

            Canvas canvas = new Canvas(resultBitmap);
            canvas.clipPath(path);

            canvas.drawBitmap(input, 0, 0, null);

            return resultBitmap;
        }catch (Exception e){
            return null;
        }
    }

    /*
    * Check if current wallpaper is set by us
    * */
    public static boolean isWallpaperSetByApp(@NonNull final Context context) {
        // True only when the current wallpaper is a live wallpaper from this app's package;
        // getWallpaperInfo returns null for a static image wallpaper, which gives false.
        WallpaperManager wallpaperManager = null;
        try {
            wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wallpaperManager != null) {
            /* Retrieve the currently set Wallpaper */
            WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
            if (wallpaperInfo != null)
                return wallpaperInfo.getPackageName().equals(context.getPackageName());
        }
        return false;
    }

    @Nullable
    public static Bitmap getCurrentWallpaper(Context context) {
        // Returns the current wallpaper as a bitmap, or null if the service call or the conversion
        // fails.
        Bitmap bitmap = null;
        try {
            WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
            Drawable drawable = wallpaperManager.getDrawable();
            bitmap = drawableToBitmap(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * A BitmapDrawable hands back the same bitmap object it holds; any other drawable is rendered
     * onto a new ARGB_8888 bitmap at its intrinsic size.
     */
    @Nullable private static Bitmap drawableToBitmap(final Drawable drawable) {
        try {
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            // A drawable without an intrinsic size reports -1, which createBitmap rejects; the
            // catch then returns null.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pick _id of next picture from table. Pick the
     * next picture after last shown picture.
     * */
    public static int pickNextPictureId(@NonNull final Context context)  {

        // Picks round-robin over pickable rows, those with dynamic above -1: the smallest id
        // greater than the last id stored in preference "6", wrapping to the smallest pickable id
        // when none is greater. Example: with ids 3, 7 and 9 and a last id of 9, the call gives 3,
        // then 7. The chosen id is saved back so the next call advances; with no pickable rows it
        // returns -1 and leaves the preference unchanged.
        int pid = -1;
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        if (!dbHelper.open())
            return -1;

        final int lastPictureId = Preferences.getInt(context, "6", -1);
        Cursor cursor = dbHelper.rawQuery("select _id from picture_tbl where _id>" + lastPictureId +
                " and dynamic >-1 order by _id LIMIT 1");
        if (cursor.moveToFirst()) {
            pid = cursor.getInt(0);
        }else {
            // The first cursor is closed before it is replaced, so only the second one reaches the
            // close below.
            cursor.close();
            cursor = dbHelper.rawQuery("select _id from picture_tbl where dynamic>-1 order by _id LIMIT 1");
            if (cursor.moveToFirst()) {
                pid = cursor.getInt(0);
            }
        }
        cursor.close();
        if (pid != -1)
            Preferences.putInt(context, "6", pid);
        return pid;
    }

    /**
     * Opens the shared helper and returns it even if open reports failure, so the result does not
     * show whether it is usable.
     */
    public static DatabaseHelper getDatabase(@NonNull final Context context){
        final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.open();
        return databaseHelper;
    }

    // Import the pictures bundled in the assets once
    public static boolean importAssetPictures(DatabaseHelper dbHelper, @NonNull final Context context){
        // Preference "J" marks the import as done, so a successful import happens at most once;
        // false means it had already run. If listing the assets fails, the flag stays unset and
        // true is still returned, so a later call tries again.
        if (Preferences.getBoolean(context, "J", false))
            return false;
        AssetManager assetManager = context.getAssets();
        String[] list = null;
        try {
            list = assetManager.list("");
            for (String f : list) {
                // A name with a slash lies in a folder (some hosts list those too): not top-level.
                if (f != null && ! f.isEmpty() && f.indexOf('/') < 0) {
                    // The extension check ignores case, so "A.JPG" and "b.Png" are imported as
                    // type 0 asset rows.
                    if (f.toLowerCase().endsWith(".jpg") || f.toLowerCase().endsWith(".png") || f.toLowerCase().endsWith(".jpeg")) {
                        insertPicture(dbHelper, 0, f);
                    }
                }
            }
            Preferences.putBoolean(context, "J", true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Adds a row marked dynamic 1, which makes it pickable by pickNextPictureId, and mirrors it
     * into PictureManager only when the insert returned a positive row id.
     */
    public static void insertPicture(DatabaseHelper databaseHelper, int type, String path) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        contentValues.put("dynamic", 1);
        contentValues.put("path", path);
        final long rowID = databaseHelper.insert("picture_tbl", contentValues);
        if (rowID > 0L) {
            PictureItem pictureItem = new PictureItem(rowID, type, path, 1);
            PictureManager.getInstance().addPicture(pictureItem);
        }
    }

    public static void deletePicture(DatabaseHelper databaseHelper, String path) {
        // sqlEscapeString quotes the path and doubles any single quotes, so paths with apostrophes
        // still match exactly; every row with that path is deleted.
        databaseHelper.delete("picture_tbl", "path =" + DatabaseUtils.sqlEscapeString(path), null);
        // The PictureManager entry is removed using an item built from the path, with id 0 and
        // type 1 filled in.
        final PictureItem pictureItem = new PictureItem(0L, 1, path, 1);
        PictureManager.getInstance().removePicture(pictureItem);
    }

    public static void setWallpaperFromStream(@NonNull final Context context, @NonNull final InputStream inputStream) {
        // Decoding and setting the wallpaper run on a new thread, so the caller returns at once.
        // The thread closes the stream once it is decoded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Preferences "8" and "7" hold the wanted width and height, 400 and 600 when
                // unset, and are suggested to the system before the bitmap is set.
                WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
                final int desWidth = Preferences.getInt(context, "8", 400);
                final int desHeight = Preferences.getInt(context, "7", 600);
                wallpaperManager.suggestDesiredDimensions(desWidth, desHeight);
                Bitmap sourceBitmap = BitmapFactory.decodeStream(inputStream);
                try {
                    if (inputStream != null)
                        inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (sourceBitmap == null)
                    return;
                Bitmap desBitmap ;
                // In fit mode the picture is shrunk to the target width, cut from the top to the
                // target height and centred on a new RGB_565 bitmap of the target size. Example:
                // an 800x400 picture with a 400x600 target becomes 400x200 and is drawn at
                // (0,200).
                if (Preferences.getBoolean(context, "9", true)) {
                    desBitmap = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.RGB_565);
                    Bitmap src = WallpaperUtils.limitBitmapSize(sourceBitmap, desWidth, desHeight);
                    // Determine fitting width and height
                    final int w = src.getWidth();
                    final int h = src.getHeight();
                    Canvas canvas = new Canvas(desBitmap);
                    canvas.drawBitmap(src, (desWidth - w) / 2, (desHeight - h) / 2, null);
                }else
                    desBitmap = WallpaperUtils.centerCropBitmap(sourceBitmap, desHeight, desWidth);
                try {
                    wallpaperManager.setBitmap(desBitmap);
                    // The bitmap is recycled only after setBitmap succeeds.
                    desBitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void drawPicture(Canvas canvas, int desiredWidth, int desiredHeight, long pictureId,
                                   @NonNull final Context context){
        // The canvas is cleared to black first, so each early return below still leaves a black
        // frame.
        canvas.save();
        canvas.drawColor(Color.BLACK);
        if (desiredWidth <= 0)
            return;
        InputStream inputStream;
        Bitmap sourceBitmap;
        try {
            // Uses the same two-pass decode as createSprite, but samples toward the canvas size
            // instead of a sprite size. Any failure, including a null stream, returns with the
            // black frame.
            inputStream = openPictureStream(pictureId, context);
            BitmapFactory.Options options = new BitmapFactory.Options() ;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, options);
            final int sampleSize = calculateSampleSize(options, desiredWidth, desiredHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            inputStream.close();
            inputStream = openPictureStream(pictureId, context);
            sourceBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (sourceBitmap == null)
            return;
        Bitmap fittedBitmap ;

        try {
            if (Preferences.getBoolean(context, "9", true))
                fittedBitmap = WallpaperUtils.limitBitmapSize(sourceBitmap, desiredWidth, desiredHeight);
            else fittedBitmap = WallpaperUtils.centerCropBitmap(sourceBitmap, desiredHeight, desiredWidth);
            if (fittedBitmap == null)
                return;
            // In crop mode the fitted bitmap already matches the canvas, so both offsets are 0. In
            // fit mode a 400x200 result on a 400x600 canvas is drawn at y=200.
            int fittedWidth = fittedBitmap.getWidth();
            int fittedHeight = fittedBitmap.getHeight();
            if (fittedBitmap != null && !fittedBitmap.isRecycled())
                canvas.drawBitmap(fittedBitmap, (desiredWidth - fittedWidth) / 2, (desiredHeight - fittedHeight) / 2, null);
            // Both are recycled; when the helper returned a new bitmap, it had already recycled
            // the source.
            sourceBitmap.recycle();
            fittedBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    public static Bitmap limitBitmapSize(Bitmap bitmap, int desiredWidth, int desiredHeight) {

        // Only shrinks, never enlarges. A picture wider than the target is scaled to the target
        // width, keeping its aspect ratio, and anything taller than the target is then cut off,
        // keeping the top rows. A picture that already fits comes back as the same object.
        // Example: 800x2000 into 400x600 scales to 400x1000 and keeps the top 400x600.
        try {
            Bitmap src = bitmap;
            int w = src.getWidth();
            int h = src.getHeight();
            if (w > desiredWidth) {
                src = Bitmap.createScaledBitmap(src, desiredWidth, h * desiredWidth / w, true);
                // Each replaced bitmap is recycled at once, so only the returned one stays valid;
                // a failure returns null.
                bitmap.recycle();
                bitmap = src;
                w = src.getWidth();
                h = src.getHeight();
            }

            if (h > desiredHeight){
                int sourceX = 0;
                int sourceY = 0;
                src = Bitmap.createBitmap(src, sourceX, sourceY, w, desiredHeight);
                bitmap.recycle();
                bitmap = src;
            }

            return bitmap;
        }catch (Exception e){
            return null;
        }
    }

    @Nullable
    @SuppressLint({ "InlinedApi", "NewApi" })
    public static String getPathFromUri(final Context context, final Uri uri) {

        // Turns a picture URI into a file system path, or returns null. Document URIs are resolved
        // by their provider, and other URIs by scheme: a content URI is queried for its "_data"
        // column, and a file URI gives its path. A document URI from a provider that matches none
        // of the three branches gives null.
        final boolean isKitKatOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        /*
         * DocumentProvider
         * */
        if (isKitKatOrAbove && DocumentsContract.isDocumentUri(context, uri)) {
            /* ExternalStorageProvider */
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Ids here read as "volume:relative/path", and only the primary volume is mapped.
                // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg";
                // other volumes give null.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String split[] = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            }else
            /* DownloadsProvider */
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                // Current systems may give "raw:" and the file path, or another non-numeric id.
                if (id.startsWith("raw:"))
                    return id.substring(4);
                // A purely numeric id is looked up as a row under the public downloads content
                // URI.
                if (!TextUtils.isDigitsOnly(id))
                    return null;
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return queryDataColumn(context, contentUri, null, null);
            }

                else
            /* MediaProvider */
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Ids read as "kind:rowId", so "image:42" queries the images table with _id=42
                // through a bound argument.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String split[] = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(type))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(type))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                final String selection = "_id=?";
                final String[] selectionArgs = new String [] { split[1] };
                return queryDataColumn(context, contentUri, selection, selectionArgs);
            }
        }else
        /* MediaStore (and general): */
            if ("content".equalsIgnoreCase(uri.getScheme()))
            return queryDataColumn(context, uri, null, null);
        else
        /* File */
            if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        return null;
    }

    @Nullable
    private static String queryDataColumn(final Context context, final Uri contentUri, final String selection, final String[] selectionArgs) {

        // Returns the "_data" value of the first row, or null when the query gives no cursor or no
        // rows. Query errors and a missing column are not caught here and reach the caller, but
        // the cursor is still closed.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = new String [] { column };

        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }

        return null;
    }

    /**
     * Opens the developer's store listing in whatever app handles the link; failures are only
     * printed.
     */
    public static void openDeveloperPage(Context context){
        try {
            openUrl(context, "https://play.google.com/store/apps/developer?id=SampleDeveloper");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches a view intent for the URL; a missing handler or other launch error is caught and
     * printed, so callers get no sign of failure.
     */
    private static void openUrl(final Context context, final String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the store listing URL from this app's own package name.
     */
    public static void openAppStorePage(Context context){
        try {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long toast; as with any Toast, the calling thread needs a Looper, normally the main
     * thread.
     */
    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
