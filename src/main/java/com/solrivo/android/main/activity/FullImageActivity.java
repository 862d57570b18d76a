/*
 * Full-screen viewer that shows one picture from PictureManager at a time, starting at the list
 * index passed in the intent. A horizontal fling moves the index by one and wraps at either end.
 * Each move recycles the previous bitmap, decodes the new one, refreshes the favourite buttons
 * and, if preference "B" is true, animates. Preferences "A" (scale type) and "B" (animation) are
 * flipped by buttons, re-read on resume and mirrored in the pop-up menu. That menu forwards each
 * choice to the matching on-screen button through performClick, so both paths run the same
 * handler. Favourite changes are written both to PictureManager and to the "dynamic" column of
 * picture_tbl.
 */
package com.solrivo.android.main.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.ads.InterstitialAdManager;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.utility.AnimationFactory;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

import java.io.IOException;
import java.io.InputStream;

public class FullImageActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, ActionMenu.ActionListener {
    /**
     * Index into PictureManager's list, kept within 0 to count - 1 by navigate's wrap-around.
     */
    int currentIndex;
    /**
     * Owned by this activity: loadBitmap recycles it before decoding the next picture.
     */
    Bitmap currentBitmap;
    ImageView imageView;
    GestureDetector gestureDetector;
    /**
     * Minimum horizontal distance in pixels between a fling's start and end for it to count as a
     * swipe.
     */
    private final int swipeThreshold = 30;
    /**
     * Counts every navigate call, including the initial navigate(0), and is used only for the
     * interstitial ad check.
     */
    int viewCount;

    public FullImageActivity() {
        viewCount = 0;
    }

    /*
     * Lifecycle methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate; a null action bar causes an exception, which is caught and
        // logged.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);

        this.gestureDetector = new GestureDetector(this, this);
        // The intent must carry extras, since getExtras is dereferenced directly; "id" is a list
        // index, not a database id, and getInt gives 0 if it is absent.
        this.currentIndex = getIntent().getExtras().getInt("id");
        this.imageView = (ImageView) findViewById(R.id.full_image_view);
        // A direction of 0 loads the starting picture without moving the index or animating.
        navigate(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume so the button icons match the stored preferences.
        updateFavoriteButtons();
        boolean flag = Preferences.getBoolean(getApplicationContext(),
                "B", true);
        // "B" true, meaning animation is on, shows the unselected icon; onAnimClick uses the same
        // mapping.
        if (flag) {
            ((ImageView) findViewById(R.id.anim))
                    .setImageDrawable(getResources().getDrawable(
                            R.drawable.check_unselected));
        } else {
            ((ImageView) findViewById(R.id.anim))
                    .setImageDrawable(getResources().getDrawable(
                            R.drawable.check_selected));
        }

        updateZoomButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns null and leaves currentBitmap null when decoding fails or runs out of memory. The
     * stream is closed by try-with-resources.
     */
    private Bitmap loadBitmap(int position) {

        // release the previously shown bitmap
        if (currentBitmap != null) {
            // The old bitmap is freed before the new one is decoded, so both are never held at
            // once.
            currentBitmap.recycle();
            currentBitmap = null;
        }

        try (InputStream is = PictureManager.getInstance().openPictureStream(
                    this, position)) {
            currentBitmap = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return currentBitmap;
    }

    /*
     * Navigation
     */

    private void navigate(int direction) {
        viewCount++;
        // For example, with "n" at 5 the ad is shown when viewCount reaches 4, which is the third
        // swipe after opening. Because viewCount keeps rising, this happens at most once per
        // activity instance.
        if (Preferences.getInt(this, "n", 0) > 3 && viewCount == 4) {
            try {
                InterstitialAdManager.peekInstance().showAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        currentIndex += direction;

        // Wrap-around: with 10 pictures, index 0 moved by -1 becomes 9, and index 9 moved by +1
        // reaches 10 and becomes 0.
        if (currentIndex < 0)
            currentIndex = PictureManager.getInstance().getCount() - 1;
        if (currentIndex == PictureManager.getInstance().getCount())
            currentIndex = 0;

        this.currentBitmap = loadBitmap(this.currentIndex);
        this.imageView.setImageBitmap(currentBitmap);

        // update buttons
        updateFavoriteButtons();

        boolean flag = Preferences.getBoolean(getApplicationContext(),
                "B", true);

        // Animation is skipped when "B" is false or on the initial load; direction 1 uses the next
        // animation and -1 the previous one.
        if (!flag)
            return;
        if (direction == 0)
            return;
        if (direction == 1)
            imageView.setAnimation(AnimationFactory.nextAnimation());
        else
            imageView.setAnimation(AnimationFactory.previousAnimation());
    }

    /**
     * Flips "A", then updateZoomButton applies the new value to the icon and the scale type.
     */
    public void onToggleClick(View view) {
        boolean flag = Preferences.getBoolean(getApplicationContext(),
                "A", true);
        Preferences.setBoolean(getApplicationContext(), "A", !flag);
        updateZoomButton();
    }

    public void onAnimClick(View view) {
        boolean flag = Preferences.getBoolean(getApplicationContext(),
                "B", true);
        Preferences.setBoolean(getApplicationContext(), "B", !flag);
        // The flag holds the value from before the toggle, so true means animation has just been
        // turned off.
        if (flag) {
            WallpaperUtils
                    .showToast(this, "Animation is disabled");
            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.check_selected));
        } else {
            WallpaperUtils
                    .showToast(this, "Animation is enabled");
            ((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
        }
    }

    /**
     * "A" true fills the view with CENTER_CROP and shows zoom_disabled; false fits the whole image
     * with CENTER_INSIDE.
     */
    private void updateZoomButton() {
        boolean flag = Preferences.getBoolean(getApplicationContext(),
                "A", true);
        if (flag) {
            ((ImageView) findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            ((ImageView) findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    /*
     * Gesture detection
     */

    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Only horizontal distance is checked and velocity is ignored. For example, a start x of 400
     * and an end x of 350 give 50 > 30, and since the start lies to the right this calls
     * navigate(1).
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        float deltaX = Math.abs(e1.getX() - e2.getX());

        if (deltaX > swipeThreshold) {
            if (e1.getX() > e2.getX())
                navigate(1);
            else
                navigate(-1);
        }
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is fed to the detector so that onFling can fire; returning false leaves the
        // event unconsumed.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * type 1 marks a favourite and -1 clears it. The in-memory state is keyed by currentIndex and
     * the database row by id, so both must refer to the same picture.
     */
    private void saveFavorite(long id, int type) {
        PictureManager.getInstance().setPictureState(currentIndex, type);

        DatabaseHelper dbh = DatabaseHelper.getInstance(getApplicationContext());
        dbh.open();

        ContentValues values = new ContentValues();
        values.put("dynamic", type);
        dbh.update("picture_tbl", values, "_id=?",
                new String[]{String.valueOf(id)});

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Item 0 is always shown; item 1's icon is add when the picture is not a favourite (-1)
        // and del otherwise.
        menu.getItem(0).setVisible(true);

        if (PictureManager.getInstance()
                .getPictureType(currentIndex) == -1) {
            menu.getItem(1).setTitle(
                    getResources().getString(R.string.dynamic_group_text));
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.add));
        } else {
            menu.getItem(1).setTitle(
                    getResources().getString(R.string.dynamic_group_text));
            menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.del));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, whatever the superclass returned.
        super.onOptionsItemSelected(item);
        return true;

    }

    /*
     * UI methods
     */

    private void updateFavoriteButtons() {
        // Exactly one of the add and del buttons is visible at a time, chosen by whether the
        // current picture's type is -1.
        if (PictureManager.getInstance()
                .getPictureType(currentIndex) == -1) {
            findViewById(R.id.del).setVisibility(View.GONE);
            findViewById(R.id.add).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.add).setVisibility(View.GONE);
            findViewById(R.id.del).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the current picture as a favourite, then swaps the add button for del.
     */
    public void onAddClick(View view) {
        saveFavorite(PictureManager.getInstance()
                .getPictureId(currentIndex), 1);
        updateFavoriteButtons();
    }

    /**
     * Clears the favourite, then swaps the del button back to add.
     */
    public void onDelClick(View view) {
        saveFavorite(PictureManager.getInstance()
                .getPictureId(currentIndex), -1);
        updateFavoriteButtons();
    }

    /**
     * The toast is shown before the stream from PictureManager is handed to WallpaperUtils.
     */
    public void onSetClick(View view) {
        WallpaperUtils.showToast(this,
                "This image is being set as wallpaper");
        WallpaperUtils.setWallpaperFromStream(
                getApplicationContext(), PictureManager.getInstance()
                        .openPictureStream(this, currentIndex));
    }

    public void onStarClick(View view) {
        Intent intent = new Intent(this, SelectorActivity.class);
        startActivity(intent);
    }

    public void onBackClick(View view) {
        finish();

    }

    public void onHomeClick(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // If MainActivity is already in the back stack, CLEAR_TOP closes the activities above it
        // instead of stacking a new copy; this one then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onGalleryClick(View view) {
        startActivity(new Intent(this, GalleryActivity.class));
    }

    /**
     * Builds the pop-up menu from current state, so its labels and icons match the buttons; ids 1
     * to 6 are mapped back in onOptionSelected.
     */
    public void onListClick(View view) {
        ActionItem setItem = new ActionItem(1, getResources().getString(
                R.string.set_text), getResources().getDrawable(
                R.drawable.set_as));
        ActionItem favoriteItem;
        ActionItem zoomItem;

        // Item id 2 adds and id 3 removes, and onOptionSelected maps each id to the matching
        // on-screen button.
        if (PictureManager.getInstance()
                .getPictureType(currentIndex) == -1)

            favoriteItem = new ActionItem(2, getResources().getString(
                    R.string.add_to_lwp), getResources().getDrawable(
                    R.drawable.add));
        else
            favoriteItem = new ActionItem(3, getResources().getString(
                    R.string.del_from_lwp), getResources().getDrawable(
                    R.drawable.del));

        ActionItem slideItem = new ActionItem(4, getResources().getString(
                R.string.slide), getResources().getDrawable(
                R.drawable.multiple_image));

        // Label and icon follow "A" exactly as updateZoomButton does, so the menu shows the mode a
        // tap would switch to.
        if (Preferences.getBoolean(getApplicationContext(),
                "A", true))
            zoomItem = new ActionItem(5, getResources().getString(
                    R.string.original_view), getResources().getDrawable(
                    R.drawable.zoom_disabled));
        else
            zoomItem = new ActionItem(5, getResources().getString(
                    R.string.full_view), getResources().getDrawable(
                    R.drawable.zoom_enabled));

        ActionItem animItem;
        // Same mapping as onResume: "B" true offers to disable animation with the unselected icon.
        if (Preferences.getBoolean(getApplicationContext(),
                "B", true))
            animItem = new ActionItem(6, getResources().getString(
                    R.string.disable_anim), getResources().getDrawable(
                    R.drawable.check_unselected));
        else
            animItem = new ActionItem(6, getResources().getString(
                    R.string.enable_anim), getResources().getDrawable(
                    R.drawable.check_selected));

        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(setItem);
        actionMenu.addItem(favoriteItem);
        actionMenu.addItem(slideItem);
        actionMenu.addItem(zoomItem);
        actionMenu.addItem(animItem);
        // Choices come back to this activity through onOptionSelected.
        actionMenu.setActionListener(this);
        actionMenu.show(view);
    }

    @Override
    public final void onOptionSelected(int id) {
        // Each id clicks the matching on-screen button, so the menu reuses the button handlers;
        // any id outside 1 to 6 does nothing.
        switch (id) {
            case 1:
                findViewById(R.id.set_as).performClick();
                break;
            case 2:
                findViewById(R.id.add).performClick();
                break;
            case 3:
                findViewById(R.id.del).performClick();
                break;
            case 4:
                findViewById(R.id.clip).performClick();
                break;
            case 5:
                findViewById(R.id.full).performClick();
                break;
            case 6:
                findViewById(R.id.anim).performClick();
                break;
        }

    }

    /**
     * The slide show starts at the current list index, passed under the same "id" key this
     * activity reads.
     */
    public void onSlideClick(View view) {
        Intent intent = new Intent(getApplicationContext(),
                SlideShowActivity.class);
        intent.putExtra("id", currentIndex);
        startActivity(intent);
    }

}
