/*
 * Runs the main screen of a wallpaper app. It has a settings panel backed by Preferences keys, a
 * navigation drawer, and a preview where a right-hand pane cycles through pictures while nine
 * thumbnails on the left show blocks of the picture list. Pictures come from the PictureManager
 * singleton, which is either already filled or filled by LoadTask from assets and the picture_tbl
 * table. Once the loaded flag is set, scheduleTick drives the preview on the main Handler, either
 * spawning FlyingView items every 12 ms or advancing the right pane every 2500 ms. Public
 * on...Click(View) handlers start other screens or open numbered dialogs that write settings back,
 * and onResume and onPause restart and stop the preview.
 */
package com.solrivo.android.main.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.ads.AdRotator;
import com.solrivo.android.main.ads.InterstitialAdManager;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.dynamic.LiveService;
import com.solrivo.android.main.gallery.DrawerAdapter;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.model.DrawerItem;
import com.solrivo.android.main.model.PictureItem;
import com.solrivo.android.main.utility.FlyingView;
import com.solrivo.android.main.utility.LayoutConfig;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements ActionMenu.ActionListener so the menu built in onListClick reports the chosen item id
 * to onOptionSelected.
 */
public class MainActivity extends AppCompatActivity implements ActionMenu.ActionListener {
    /**
     * Stays null when the drawer view cannot be found, and onHamClick and onHomeClick check for
     * that.
     */
    protected DrawerLayout drawerLayout;
    ImageView slideRight;

    /**
     * Index of the picture in the right pane. It starts at -1 so the first showNextSlide moves to
     * 0, and fillSlideViews also resets it to the start of each thumbnail block.
     */
    int currentPos = -1;
    /**
     * Index of the first picture for the next thumbnail fill; fillSlideViews advances it by nine,
     * wrapping at the picture count.
     */
    int nextPos = 0;
    /**
     * When it reaches 9 in showNextSlide, it is reset and the thumbnails are refilled.
     */
    int slidesShown = 0; //count of total gallery shown from left

    /**
     * Set once pictures are in PictureManager, either by setupViews or by LoadTask. onResume only
     * touches the preview while it is true. It is created in setupViews, so it is null before
     * that.
     */
    AtomicBoolean loaded = null;
    Handler handler;
    /**
     * Half of the stored screen width (preference "8"); it sizes the right pane and the thumbnail
     * cells.
     */
    int halfWidth;

    /**
     * The nine thumbnail views, filled with consecutive pictures by fillSlideViews.
     */
    ImageView[] leftSlides;
    FlyingView flyingView;
    /**
     * Milliseconds until the next slideTick: 12 in flying mode, 2500 otherwise.
     */
    int delay;
    private DrawerAdapter drawerAdapter;
    private AdRotator adTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The action bar is hidden before super.onCreate; any failure, such as a null action
            // bar, is only logged.
            getSupportActionBar().hide();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        // Until preference "l" is true, the demo screen replaces this one: this activity finishes
        // and returns before any layout, handler or ad setup.
        boolean noDemo = Preferences.getBoolean(this, "l", false);

        if (!noDemo) {
            finish();
            Intent intent = new Intent(this, DemoActivity.class);
            startActivity(intent);
            return;
        }
        setContentView(R.layout.activity_main);
        handler = new Handler();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Preference "D" is raised to the installed version code when that is higher, and is
            // never lowered.
            int version = Preferences.getInt(this, "D", 0);
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (versionCode > version) {
                Preferences.putInt(this, "D", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Runs after the handler is created, because setupViews posts delayed work on it.
        setupViews();
        // if the drawer can't be set up, its header and version views are skipped
        drawerSetup:
        {
            try {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.findViewById(R.id.stub_left_drawer).setVisibility(View.VISIBLE);
                // The third DrawerItem argument is the name of a public handler in this class with
                // one View parameter. onDrawerItemClick calls a method by a view's tag string, so
                // these names must keep matching real method names.
                List<Object> drawerItem = new ArrayList<>();
                drawerItem.add(new DrawerItem(R.drawable.info, "Home", "onHomeClick"));
                drawerItem.add(new DrawerItem(R.drawable.edit, getString(R.string.edit_dynamic), "onAddClick"));
                drawerItem.add(new DrawerItem(R.drawable.gallery, getString(R.string.view_gallery), "onGalleryClick"));
                drawerItem.add(new DrawerItem(R.drawable.full_screen, getString(R.string.full_screen_lp), "onFullClick"));
                drawerItem.add(new DrawerItem(R.drawable.slide_show, getString(R.string.slide), "onSlideClick"));
                drawerItem.add(new DrawerItem(R.drawable.single_image, getString(R.string.pick_single_action), "onSingleClick"));
                drawerItem.add(new DrawerItem(R.drawable.multiple_image, getString(R.string.pick_multiple_action), "onMultipleClick"));
                drawerItem.add(new DrawerItem(R.drawable.rate_this, getString(R.string.rate), "onRateClick"));
                drawerItem.add(new DrawerItem(R.drawable.more_apps, getString(R.string.more_link), "onSearchClick"));
                drawerItem.add(new DrawerItem(R.drawable.info, getString(R.string.about), "onInfoClick"));
                RecyclerView recyclerView = (RecyclerView) drawerLayout.findViewById(R.id.all_item);
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
                recyclerView.setAdapter((drawerAdapter = new DrawerAdapter(this, drawerItem)));
            } catch (NullPointerException e) {
                e.printStackTrace();
                break drawerSetup;
            }
            if (this.drawerLayout != null) {
                ((ImageView) this.drawerLayout.findViewById(R.id.left_header_image)).setImageResource(R.drawable.icon);
                // The listener added here ignores every drawer event.
                this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

                    public void onDrawerOpened(View arg0) {
                    }

                    public void onDrawerSlide(View arg0, float arg1) {
                    }

                    public void onDrawerClosed(View arg0) {
                    }

                    public void onDrawerStateChanged(int arg0) {
                    }

                });
            }

            // The drawer header's two text views show the app name and the version label; each is
            // set only if the view is found.
            TextView appNameText = (TextView) findViewById(R.id.user_email_name);

            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                TextView versionText = (TextView) findViewById(R.id.user_email_address);
                if (versionText != null) {
                    versionText.setText(getResources().getString(R.string.version) + ": " + versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appNameText != null) {
                appNameText.setText(getString(R.string.app_name));
            }
        }
        // AdRotator is given the template container, so it needs the layout set above; onDestroy
        // stops it.
        adTemplate = new AdRotator(this, (ViewGroup) findViewById(R.id.templateContainer));
        InterstitialAdManager.getInstance(this).loadAd();
        // Preference "n" counts how often this screen has been created, not counting the demo
        // redirect.
        int openCount = Preferences.getInt(this, "n", 0);
        Preferences.putInt(this, "n", openCount + 1);
    }

    /**
     * Syncs the checkboxes and shape radios with stored settings, sizes the preview from the
     * stored width, and starts the preview either at once or after LoadTask.
     */
    private void setupViews() {
        ((CheckBox)findViewById(R.id.cb_swipe_enable)).setChecked(Preferences.getBoolean(this, "G", LayoutConfig.ANIMATED));
        updateShapeChecks();
        ((CheckBox)findViewById(R.id.cb_ratio)).setChecked(Preferences.getBoolean(this, "9", true));
        ((CheckBox)findViewById(R.id.cb_screen_on)).setChecked(Preferences.getBoolean(this, "1", true));
        ((CheckBox)findViewById(R.id.cb_on_each)).setChecked(Preferences.getBoolean(this, "2", true));
        getWindowManager().getDefaultDisplay();
        // The width comes from preference "8", default 1080. Then halfWidth is 540, the right pane
        // is 540 by 534, and each thumbnail is 180 by 178.
        int pixelWidth = Preferences.getInt(this, "8", 1080);

        halfWidth = pixelWidth / 2;
        slideRight = (ImageView) findViewById(R.id.slide_gallery_right);
        flyingView = (FlyingView) findViewById(R.id.flying_view_right);
        slideRight.setLayoutParams(new LinearLayout.LayoutParams(halfWidth + 0, halfWidth - 6));
        flyingView.setLayoutParams(new LinearLayout.LayoutParams(halfWidth + 0, halfWidth - 6));

        leftSlides = new ImageView[9];

        leftSlides[0] = (ImageView) findViewById(R.id.slide_gallery_left_1);
        leftSlides[1] = (ImageView) findViewById(R.id.slide_gallery_left_2);
        leftSlides[2] = (ImageView) findViewById(R.id.slide_gallery_left_3);
        leftSlides[3] = (ImageView) findViewById(R.id.slide_gallery_left_4);
        leftSlides[4] = (ImageView) findViewById(R.id.slide_gallery_left_5);
        leftSlides[5] = (ImageView) findViewById(R.id.slide_gallery_left_6);
        leftSlides[6] = (ImageView) findViewById(R.id.slide_gallery_left_7);
        leftSlides[7] = (ImageView) findViewById(R.id.slide_gallery_left_8);
        leftSlides[8] = (ImageView) findViewById(R.id.slide_gallery_left_9);
        // All nine cells share this one LayoutParams object.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(halfWidth / 3 - 0, halfWidth / 3 - 2);
        for (int i = 0; i < leftSlides.length; i++) {
            leftSlides[i].setLayoutParams(lp);
        }
        loaded = new AtomicBoolean(false);

        // An empty PictureManager means pictures must first be loaded from storage. Otherwise the
        // existing list is reshuffled so each visit starts in a new order, and the preview starts
        // after a 10 ms post.
        if (PictureManager.getInstance().getCount() == 0) {
            new LoadTask().execute();
        } else {
            PictureManager.getInstance().shuffle();
            loaded.set(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleTick();
                    fillSlideViews();
                }
            }, 10);
        }
        // Scale types follow preference "9" and are applied after a 100 ms post.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateScaleTypes();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // adTemplate is null when onCreate returned early for the demo screen.
        if (adTemplate != null) {
            adTemplate.stop();
        }
        super.onDestroy();
    }

    public void onVerticalBarClick(View v) {
        showPopup(v);
    }

    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem arg0) {
                // Only these three popup entries are handled; returning false leaves any other
                // item to default handling.
                switch (arg0.getItemId()) {
                    case R.id.full_screen:
                        onFullClick(null);
                        return true;
                    case R.id.slide_show:
                        onSlideClick(null);
                        return true;
                    case R.id.view_gallery:
                        onGalleryClick(null);
                        return true;
                    default:
                        return false;
                }
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.activity_main, popup.getMenu());
        // A failure while showing the popup is only logged.
        try {
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDrawerItemClick(View view) {
        try {
            // getMethod finds only public methods, so the tag must name a public method of this
            // class that takes one View. The row's description child is passed as that View, and
            // any lookup or call failure is only logged.
            Method method = getClass().getMethod(view.getTag().toString(), View.class);
            method.invoke(this, view.findViewById(R.id.description));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public void onHamClick(View v) {
        // drawerLayout is null when drawer setup failed in onCreate, so the toggle does nothing in
        // that case.
        if (this.drawerLayout == null) return;
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            this.drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void updateShapeChecks() {
        // Preference "K" picks the shape. Each of the layout's first four children holds a
        // RadioButton at index 0; all four are cleared before the stored one is checked, so K must
        // index one of those children.
        int style = Preferences.getInt(this, "K", 0);
        //find viewgroup
        ViewGroup ll = (ViewGroup) findViewById(R.id.shape_layout);
        for (int i = 0; i < 4; i++) {
            ViewGroup vg = (ViewGroup) ll.getChildAt(i);
            RadioButton rb = (RadioButton) vg.getChildAt(0);
            rb.setChecked(false);
        }
        ViewGroup checkedGroup = (ViewGroup) ll.getChildAt(style);
        RadioButton rb = (RadioButton) checkedGroup.getChildAt(0);
        rb.setChecked(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 comes from onSingleClick; the read result (second) decides, as newer
        // Android never grants write. Any other result, including an empty grant array, shows
        // the denial toast.
        if (requestCode == 1 && grantResults != null && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else { // permission denied
            Toast.makeText(this, "Picking image from gallery will work only if you grant the permission", Toast.LENGTH_LONG).show();
        }
    }

    public void onFlyingClick(View v) {
        // Flips preference "F" (default LayoutConfig.ENABLED) and redraws from the stored value.
        // The next scheduleTick picks its mode from the FlyingView visibility set by
        // updateFlyingMode.
        Preferences.putBoolean(this, "F", !Preferences.getBoolean(this, "F", LayoutConfig.ENABLED));
        updateFlyingMode(Preferences.getBoolean(this, "F", LayoutConfig.ENABLED));
    }

    public void onEachIntervalClick(View v) {
        Preferences.putBoolean(this, "2", ((CheckBox) v).isChecked());
    }

    public final void saveInterval() {
        // Stores the interval in seconds as unit times amount: unit 60 (minutes) and amount 10
        // give 600 in preference "5".
        Preferences.putInt(this, "5", Preferences.getInt(this, "3", 1) * Preferences.getInt(this, "4", 10));
    }

    public final void updateTimeLabel() {
        ((TextView) findViewById(R.id.et_time)).setText("" + Preferences.getInt(this, "4", 10));
    }

    private void updateUnitLabel() {
        // Unit codes are seconds per unit; any value other than 1 or 60 is shown as hours.
        int type = Preferences.getInt(this, "3", 1);
        if (type == 1) {
            ((TextView) findViewById(R.id.btn_unit)).setText(getString(R.string.second));
        } else if (type == 60) {
            ((TextView) findViewById(R.id.btn_unit)).setText(getString(R.string.minute));
        } else {
            ((TextView) findViewById(R.id.btn_unit)).setText(getString(R.string.hour));
        }
    }

    public void onScreenOnClick(View v) {
        Preferences.putBoolean(this, "1", ((CheckBox) v).isChecked());
        updateLiveButtons();
    }

    private void updateSpeedLabel() {
        // The speed default comes from LayoutConfig.getColumnCount; dialog 3 stores values from 1
        // to 20.
        int speed = Preferences.getInt(this, "I", LayoutConfig.getColumnCount(this));

        ((TextView) findViewById(R.id.txt_speed)).setText(String.valueOf(speed));
    }

    /**
     * Shows preference "H", the maximum number of flying images, default 10.
     */
    private void updateMaxImageLabel() {
        ((TextView) findViewById(R.id.et_max_image)).setText("" + Preferences.getInt(this, "H", 10));
    }

    /**
     * Switches both the settings section and the right-hand preview. Flying mode shows FlyingView
     * and hides the static slide; the other mode does the reverse.
     */
    private void updateFlyingMode(boolean enabled) {
        if (enabled) {
            findViewById(R.id.layout_flying).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_usual).setVisibility(View.GONE);
            findViewById(R.id.imageFilterBackground).setBackgroundDrawable(getResources().getDrawable(R.drawable.enabled));

            slideRight.setVisibility(View.GONE);
            flyingView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_flying).setVisibility(View.GONE);
            findViewById(R.id.layout_usual).setVisibility(View.VISIBLE);
            findViewById(R.id.imageFilterBackground).setBackgroundDrawable(getResources().getDrawable(R.drawable.disabled));

            slideRight.setVisibility(View.VISIBLE);
            flyingView.setVisibility(View.GONE);
        }
    }

    public void onGalleryClick(View v) {
        // Request code 101 makes onActivityResult show an interstitial after GalleryActivity
        // returns.
        if (checkGalleryEmpty()) return;
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivityForResult(intent, 101);
    }

    /**
     * When no pictures are loaded, it warns the user and opens the multi-image adder instead;
     * callers return early when it gives true.
     */
    private boolean checkGalleryEmpty() {
        if (PictureManager.getInstance().getCount() == 0) {
            Toast.makeText(this, "Gallery is empty, add some images first", Toast.LENGTH_SHORT).show();
            onMultipleClick(null);
            return true;
        }
        return false;
    }

    public void onAddClick(View v) {
        if (checkGalleryEmpty()) return;
        Intent intent = new Intent(this, SelectorActivity.class);
        startActivityForResult(intent, 101);
    }

    public void onSlideClick(View v) {
        if (checkGalleryEmpty()) return;
        // Starts the slide show at picture 0, with request 101 like the other picture screens.
        Intent intent = new Intent(getApplicationContext(), SlideShowActivity.class);
        intent.putExtra("id", 0);
        startActivityForResult(intent, 101);
    }

    public void onFullClick(View v) {
        if (checkGalleryEmpty()) return;
        openFullImage(0);
    }

    private void openFullImage(int defaultId) {
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("id", defaultId);
        startActivityForResult(intent, 101);
    }

    public void onFullClickWithId(View v) {
        if (checkGalleryEmpty()) return;
        // Opens the full-image screen at currentPos, which is -1 if no slide has been shown yet.
        openFullImage(currentPos);
    }

    public void onSwipeClick(View v) {
        Preferences.putBoolean(this, "G", ((CheckBox) v).isChecked());
    }

    public void onShapeChangeClick(View v) {
        // The radio's tag holds the style number as text. It is stored in "K", the radios are
        // redrawn, and FlyingView switches to that style.
        Preferences.putInt(this, "K", Integer.parseInt((String) v.getTag()));
        updateShapeChecks();
        flyingView.setStyle(Preferences.getInt(this, "K", 0));
    }

    public void onSwipeTextClick(View v) {
        // Tapping the label toggles the checkbox itself and saves the new state in "G", the same
        // key onSwipeClick writes.
        CheckBox checkbox = (CheckBox) findViewById(R.id.cb_swipe_enable);
        checkbox.setChecked(!checkbox.isChecked());
        Preferences.putBoolean(this, "G", checkbox.isChecked());
    }

    public void onScreenOnTextClick(View v) {
        // Label counterpart of the screen-on checkbox; it saves the toggled state in key "1".
        CheckBox checkbox = (CheckBox) findViewById(R.id.cb_screen_on);
        checkbox.setChecked(!checkbox.isChecked());
        Preferences.putBoolean(this, "1", checkbox.isChecked());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are refreshed on every resume so they match the stored settings after returning
        // from other screens.
        updateTimeLabel();
        updateMaxImageLabel();
        updateSpeedLabel();
        updateFlyingMode(Preferences.getBoolean(this, "F", LayoutConfig.ENABLED));
        updateUnitLabel();
        updateLiveButtons();

        // Before loading finishes, nothing is scheduled here because LoadTask starts the preview
        // itself. If every picture has been removed, the views are cleared and no tick is posted,
        // which keeps the modulo in showNextSlide away from a zero count.
        if (loaded.get()) {
            if (PictureManager.getInstance().getCount() == 0) {
                slideRight.setImageBitmap(null);
                for (int i = 0; i < leftSlides.length; i++) {
                    leftSlides[i].setImageBitmap(null);
                }
                return;
            }
            // Dropping any pending tick first keeps only a single slideTick in the queue.
            handler.removeCallbacks(slideTick);
            scheduleTick();
            fillSlideViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview while the screen is hidden; onResume posts it again.
        handler.removeCallbacks(slideTick);
    }

    public void onRatioClick(View v) {
        // Toggles the keep-ratio setting in "9" and reapplies the scale types at once.
        CheckBox checkbox = (CheckBox) findViewById(R.id.cb_ratio);
        checkbox.setChecked(!checkbox.isChecked());
        Preferences.putBoolean(this, "9", checkbox.isChecked());
        updateScaleTypes();
    }

    public void onInfoClick(View v) {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        startActivityForResult(intent, 200);
    }

    /**
     * Fills PictureManager off the main thread, then starts the preview on the main thread. It
     * starts early once nine pictures are in, or at the end otherwise.
     */
    final class LoadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Reset before the query and used only for the timing logs.
         */
        long startTime = System.currentTimeMillis();

        @Override
        protected Object doInBackground(Object... arg0) {
            // Starts from an empty list, then imports the bundled asset pictures. If that import
            // filled PictureManager, the database query is skipped.
            PictureManager.getInstance().clear();
            DatabaseHelper dh = WallpaperUtils.getDatabase(MainActivity.this);
            WallpaperUtils.importAssetPictures(dh, MainActivity.this);
            if (PictureManager.getInstance().getCount() > 0) {
                dh.close();
                return null;
            }
            // RANDOM() gives a new order on each load.
            String sql = "select * from picture_tbl order by RANDOM()";
            startTime = System.currentTimeMillis();
            Cursor cursor = dh.rawQuery(sql);
            Log.i("taken to Query", "checklog:" + (System.currentTimeMillis() - startTime));
            if (cursor != null) {
                int idIndex = cursor.getColumnIndex("_id");
                int typeIndex = cursor.getColumnIndex("type");
                int dataIndex = cursor.getColumnIndex("path");
                int dynamicIndex = cursor.getColumnIndex("dynamic");
                int i = 0;
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idIndex);
                    int type = cursor.getInt(typeIndex);
                    String data = cursor.getString(dataIndex);
                    // Rows with no path, and rows of type 1 whose file no longer exists, are
                    // deleted from the table rather than loaded, so those entries are gone for
                    // later loads too.
                    if (data == null) {
                        dh.delete("picture_tbl", "_id=" + id, null);
                        continue;
                    }
                    if (type == 1 && !new File(data).exists()) {
                        dh.delete("picture_tbl", "_id=" + id, null);
                        continue;
                    }
                    // i counts only kept rows. When the ninth is added, publishProgress lets
                    // onProgressUpdate start the preview while later rows keep being added.
                    i++;
                    PictureItem pictureItem = new PictureItem(id, type, data, cursor.getInt(dynamicIndex));
                    PictureManager.getInstance().addPicture(pictureItem);
                    if (i == 9) {
                        Log.i("taken to add 10 items", "checklog:" + (System.currentTimeMillis() - startTime));
                        publishProgress();
                    }
                }
            }
            if (cursor != null) cursor.close();
            dh.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread only when the ninth picture has been added.
            loaded.set(true);
            Log.i("taken to publish", "checklog:" + (System.currentTimeMillis() - startTime));
            scheduleTick();
            fillSlideViews();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.i("taken to finish", "checklog:" + (System.currentTimeMillis() - startTime));
            // If progress already started the preview, nothing more is done; with fewer than nine
            // pictures, the preview starts here.
            if (loaded.get()) {
                return;
            }
            loaded.set(true);
            scheduleTick();
            fillSlideViews();
        }

    }

    /**
     * Fills the nine thumbnails with consecutive pictures from nextPos, wrapping at the count, and
     * moves currentPos to the block start. With 20 pictures and nextPos 18, the cells show 18, 19,
     * then 0 to 6, and nextPos becomes 7.
     */
    public final void fillSlideViews() {
        try {
            currentPos = nextPos;
            for (int i = 0; i < leftSlides.length; i++) {
                // Cells are decoded for a target two pixels under a third of halfWidth, the same
                // as the cell height set in setupViews.
                int cellSize = halfWidth / 3 - 2;
                Bitmap bm = loadBitmap(nextPos, cellSize);
                leftSlides[i].setImageBitmap(bm);
                nextPos = (nextPos + 1) % PictureManager.getInstance().getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each run calls scheduleTick, which does one step and posts this runnable again. The preview
     * therefore loops until onPause or onResume removes it.
     */
    private final Runnable slideTick = new Runnable() {
        @Override
        public void run() {
            scheduleTick();
        }
    };

    public final void scheduleTick() {
        // Removing first ensures at most one pending tick, even when several callers start the
        // loop.
        handler.removeCallbacks(slideTick);
        // Flying mode animates in 12 ms steps; otherwise a new slide appears every 2.5 seconds.
        if (flyingView.getVisibility() == View.VISIBLE) {
            delay = 12;
            flyingView.spawnItem();
            flyingView.invalidate();
        } else {
            delay = 2500;
            showNextSlide();
        }
        handler.postDelayed(slideTick, delay);
    }

    private void showNextSlide() {
        // Steps to the next picture, wrapping at the count, so from the initial -1 the first slide
        // is 0. The count must be above zero here.
        currentPos = (currentPos + 1) % PictureManager.getInstance().getCount();
        Bitmap bm = loadBitmap(currentPos, halfWidth - 6);
        slideRight.setImageBitmap(bm);
        // Every ninth slide refills the thumbnails with the next block, which also moves
        // currentPos to that block's start.
        slidesShown += 1;
        if (slidesShown == 9) {
            slidesShown = 0;
            fillSlideViews();
        }
    }

    public final void updateScaleTypes() {
        // When preference "9" is true, CENTER_INSIDE keeps whole images visible; when it is false,
        // CENTER_CROP fills each view.
        boolean keepRatio = Preferences.getBoolean(this, "9", true);
        if (keepRatio) {
            slideRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            slideRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        for (int i = 0; i < leftSlides.length; i++) {
            if (keepRatio) {
                leftSlides[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                leftSlides[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    private Bitmap loadBitmap(int pos, int size) {
        // Clamps an index past the end down to the last picture, for example after the list
        // shrank.
        while (pos >= PictureManager.getInstance().getCount()) {
            pos--;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size. That stream is used up by then, so a second
        // stream is opened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream is = PictureManager.getInstance().openPictureStream(this, pos);
        if (is == null) return null;
        BitmapFactory.decodeStream(is, null, options);

        BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
        // The sample size is image width over target width, rounded. A 4000-pixel-wide image at
        // size 534 gives 7.49, which rounds to 7, and the decoder uses 4. A 300-pixel image gives
        // 0.56, which rounds to 1, so it decodes at full size.
        sampleOptions.inSampleSize = Math.round(((float) options.outWidth) / size);
        sampleOptions.inPurgeable = true;
        InputStream sampleStream = PictureManager.getInstance().openPictureStream(this, pos);
        final Bitmap bitmap = BitmapFactory.decodeStream(sampleStream, null, sampleOptions);
        try {
            is.close();
            sampleStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds a five-entry ActionMenu anchored at v; ids 1 to 5 come back through onOptionSelected.
     */
    public void onListClick(View v) {
        ActionItem rateAction = new ActionItem(1, getResources().getString(R.string.rate), getResources().getDrawable(R.drawable.rate));
        ActionItem searchAction = new ActionItem(2, getResources().getString(R.string.more), getResources().getDrawable(R.drawable.search));
        ActionItem editAction = new ActionItem(3, getResources().getString(R.string.edit_dynamic), getResources().getDrawable(R.drawable.star));
        ActionItem fullScreenAction = new ActionItem(4, getResources().getString(R.string.full_screen), getResources().getDrawable(R.drawable.view));

        ActionItem slideAction = new ActionItem(5, getResources().getString(R.string.slide), getResources().getDrawable(R.drawable.multiple_image));

        final ActionMenu mActionMenu = new ActionMenu(MainActivity.this);
        mActionMenu.addItem(rateAction);
        mActionMenu.addItem(searchAction);
        mActionMenu.addItem(editAction);
        mActionMenu.addItem(fullScreenAction);
        mActionMenu.addItem(slideAction);
        //Set listener for action item clicked
        mActionMenu.setActionListener(this);
        //Show menu
        mActionMenu.show(v);
    }

    /**
     * Ids match the ActionItems built in onListClick.
     */
    @Override
    public final void onOptionSelected(int id){
        // Most choices call performClick on a view in the layout, so that view's own click
        // handling runs as if it were tapped; id 2 calls onSearchClick directly.
        switch (id){
            case 1:
                findViewById(R.id.rate).performClick();
                break;
            case 2:
                onSearchClick(null);
                break;
            case 3:
                findViewById(R.id.add).performClick();
                break;
            case 4:
                findViewById(R.id.full).performClick();
                break;
            case 5:
                findViewById(R.id.clip).performClick();
                break;
            default:

        }
    }

    public final void updateLiveButtons() {
        // Exactly one of the set and remove controls is visible, chosen by whether this app's
        // wallpaper is active.
        if (WallpaperUtils.isWallpaperSetByApp(this)) {
            findViewById(R.id.need_live).setVisibility(View.GONE);
            findViewById(R.id.remove_live).setVisibility(View.VISIBLE);

        } else {
            findViewById(R.id.need_live).setVisibility(View.VISIBLE);
            findViewById(R.id.remove_live).setVisibility(View.GONE);
        }
    }

    public void onSearchClick(View v) {
        WallpaperUtils.openDeveloperPage(this);
    }

    public void onRemoveLiveClick(View view) {
        TextView tv = (TextView) findViewById(R.id.tv_remove);
        // The wallpaper is read and written on a new thread; the label and buttons are updated
        // back on the UI thread when it is done.
        tv.setText("Removing..");
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Bitmap bm = WallpaperUtils.getCurrentWallpaper(MainActivity.this);

                try {
                    // Setting a bitmap makes it the static wallpaper in place of a live one.
                    // Failures are only logged, and the UI is still restored afterwards.
                    WallpaperManager.getInstance(MainActivity.this).setBitmap(bm);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ((TextView)
                                findViewById(R.id.tv_remove)).setText("Remove Wallpaper");
                        updateLiveButtons();
                    }
                });
            }
        }).start();
    }

    public void onSetLiveClick(View v) {
        if (checkGalleryEmpty()) {
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT > 15) {
            //from API 16 on, open this wallpaper's preview directly
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            String serviceClass = LiveService.class.getCanonicalName();
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getPackageName(), serviceClass));
        } else {
            //just open app selector to choose this app
            Toast.makeText(this, getString(R.string.pls_select) + " " + getString(R.string.app_name) + " " + getString(R.string.from_list), Toast.LENGTH_LONG).show();
            intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        }
        // When this screen returns, onResume refreshes the live buttons to match the new wallpaper
        // state.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes this activity, even while the drawer is open.
        finish();
        return;
    }

    public void onRateClick(View v) {
        WallpaperUtils.openAppStorePage(this);
    }

    public void onUnitClick(View v) {
        // Dialog ids 0 to 3 are built in onCreateDialog and answered by DialogClickListener.
        showDialog(0);
    }

    public void onTimeAmountClick(View v) {
        showDialog(1);
    }

    public void onMaxImageClick(View v) {
        showDialog(2);
    }

    public void onSpeedClick(View v) {
        showDialog(3);
    }

    /**
     * Writes the choice from the dialog with id dialogId. Dialog 0 maps list rows 0, 1 and 2 to units
     * of 1, 60 and 3600 seconds. Dialogs 1, 2 and 3 store the row index plus one, so row 0 means
     * 1. The dialog is then removed so it is rebuilt with fresh values next time.
     */
    final class DialogClickListener implements DialogInterface.OnClickListener {
        int dialogId;

        public DialogClickListener(int id) {
            dialogId = id;
        }

        @Override
        public void onClick(DialogInterface arg0, int which) {
            switch (dialogId) {
                case 0:
                    int type = Preferences.getInt(MainActivity.this, "3", 1);  //OK or Cancel keeps it
                    switch (which) {
                        case 0:
                            type = 1;
                            break;
                        case 1:
                            type = 60;
                            break;
                        case 2:
                            type = 3600;
                            break;
                        default:
                    }
                    // The total in "5" is recomputed right away so it follows the new unit.
                    Preferences.putInt(MainActivity.this, "3", type);
                    updateUnitLabel();
                    saveInterval();
                    break;
                case 1:
                    // Tapping OK or Cancel passes a negative `which`, which keeps the stored amount.
                    int minutes = which;
                    // Subtracting one cancels the +1 below, so the stored amount is written back
                    // unchanged.
                    if (minutes < 0) minutes = Preferences.getInt(MainActivity.this, "4", 10) - 1;
                    Preferences.putInt(MainActivity.this, "4", minutes + 1);
                    updateTimeLabel();
                    saveInterval();
                    break;
                case 2:
                    // Dialogs 2 and 3 have no buttons, so which is always a row index here; it is
                    // stored one-based.
                    Preferences.putInt(MainActivity.this, "H", which + 1);
                    updateMaxImageLabel();
                    break;
                case 3:
                    Preferences.putInt(MainActivity.this, "I", which + 1);
                    updateSpeedLabel();
                    break;
                default:
            }
            // Removing the dialog drops the activity's cached copy, so onCreateDialog rebuilds it
            // with the current selection next time.
            removeDialog(dialogId);
        }

    }

    /**
     * Handles dismissal by back or an outside tap, which skips onClick, by removing the cached
     * dialog in the same way.
     */
    final class DialogCancelListener implements DialogInterface.OnCancelListener {
        int dialogId;

        public DialogCancelListener(int id) {
            dialogId = id;
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            removeDialog(dialogId);
        }

    }

    /**
     * Called once per id by showDialog until removeDialog runs. Every dialog uses popup_theme and
     * one DialogClickListener for its id, and its checked row comes from the stored value.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {

        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.popup_theme));
        DialogInterface.OnClickListener listener = new DialogClickListener(id);
        switch (id) {
            case 0:
                // create a Dialog
                alert.setTitle("Set time");
                int type = Preferences.getInt(this, "3", 1);
                // The checked row follows the unit code: 1 gives row 0, 60 gives row 1, 3600 gives
                // row 2, and any other value gives row 0.
                int selected = 0;
                if (type == 60) {
                    selected = 1;
                } else if (type == 3600) {
                    selected = 2;
                }
                int time = Preferences.getInt(this, "4", 10);
                // Each row shows the current amount with one unit, so with amount 10 the rows read
                // 10 seconds, 10 minutes and 10 hours.
                alert.setSingleChoiceItems(new CharSequence[]{time + " " + getString(R.string.second), time + " " + getString(R.string.minute), time + " " + getString(R.string.hour)}, selected, listener);
                alert.setPositiveButton("OK", listener);
                alert.setNegativeButton("Cancel", listener);
                break;
            case 1:
                // create a Dialog
                alert.setTitle("Set time");
                String unitName = getString(R.string.second);
                type = Preferences.getInt(this, "3", 1);
                if (type == 60) {
                    unitName = getString(R.string.minute);
                } else if (type == 3600) {
                    unitName = getString(R.string.hour);
                }
                // There are 59 rows for amounts 1 to 59 in the current unit; the checked row is
                // the stored amount minus one, so 10 checks row 9.
                CharSequence[] items = new CharSequence[59];
                int amount = 1;
                for (int i = 0; i < items.length; i++, amount++) {
                    items[i] = amount + " " + unitName;
                }
                alert.setSingleChoiceItems(items, Preferences.getInt(this, "4", 10) - 1, listener);
                alert.setPositiveButton("OK", listener);
                alert.setNegativeButton("Cancel", listener);
                break;
            case 2:
                alert.setTitle(getString(R.string.max_flying_image_text));
                // There are no OK or Cancel buttons here: a tap on a row stores it at once, and
                // removeDialog then closes the dialog.
                alert.setSingleChoiceItems(maxImageChoices(), Preferences.getInt(this, "H", 10) - 1, listener);
                break;
            case 3:
                alert.setTitle(getString(R.string.set_speed_text));
                // The default checked row follows LayoutConfig.getColumnCount, as in
                // updateSpeedLabel.
                alert.setSingleChoiceItems(speedChoices(), Preferences.getInt(this, "I", LayoutConfig.getColumnCount(this)) - 1, listener);
                break;
            default:
        }
        alert.setOnCancelListener(new DialogCancelListener(id));
        return alert.create();
    }

    /**
     * Labels 1 to 20; row i is stored as i + 1 through DialogClickListener.
     */
    private static CharSequence[] speedChoices() {
        CharSequence[] cs = new CharSequence[20];
        for (int i = 1; i <= 20; i++) {
            cs[i - 1] = String.valueOf(i);
        }
        return cs;
    }

    /**
     * Labels 1 to 50 for the maximum number of flying images.
     */
    private static CharSequence[] maxImageChoices() {
        CharSequence[] cs = new CharSequence[50];
        for (int i = 1; i <= 50; i++) {
            cs[i - 1] = String.valueOf(i);
        }
        return cs;
    }

    public void onSingleClick(View v) {
        // From Android 6 on, the read permission is asked for at runtime: write and read are both
        // requested with code 1, and onRequestPermissionsResult opens the picker only if read is
        // granted. Older versions open the picker directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            } else {
                openImagePicker();
            }
        } else {
            openImagePicker();
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        // Accepts any image type through a chooser; the result comes back with request code 100.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_title)), 100);
    }

    /**
     * Opens the multi-image adder, which checkGalleryEmpty also falls back to.
     */
    public void onMultipleClick(View v) {
        Intent intent = new Intent(getApplicationContext(), GalleryAdderActivity.class);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is stored only on RESULT_OK. Its Uri is resolved to a file path and
        // inserted as type 1, the type LoadTask checks for a missing file. A null path stores
        // nothing, and failures are only logged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Uri selectedImage = Uri.parse(data.getDataString());
                try {
                    String path = WallpaperUtils.getPathFromUri(this, selectedImage);

                    DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
                    dh.open();
                    if (path != null) WallpaperUtils.insertPicture(dh, 1, path);
                    dh.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // Request 101 covers the gallery, selector, slide show and full-image screens. Any result,
        // even a cancel, shows the interstitial 100 ms later, and any failure there is only
        // logged.
        if (requestCode == 101) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            InterstitialAdManager
                                    .peekInstance().showAd();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        }

    }

    public void onHomeClick(View v) {
        // Only closes the drawer, and only when it is open.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

}
