/*
 * Shows the user's saved pictures in a grid and lets them set one as wallpaper, mark or unmark it
 * for the live wallpaper, view it full screen, or remove it. A tap on a grid cell stores its
 * position in selectedPosition and opens an ActionMenu. The chosen item's id comes back through
 * onOptionSelected, which reads that position, so the tap must come before the option. Pictures
 * are added one at a time through the system content picker, or in bulk through
 * GalleryAdderActivity. Each insert goes to both the picture_tbl table and PictureManager, and the
 * grid is redrawn afterwards.
 */
package com.solrivo.android.main.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.ads.AdRotator;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.PictureItem;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.gallery.GalleryAdapter;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

public class GalleryActivity extends AppCompatActivity implements ActionMenu.ActionListener{

    GalleryAdapter adapter;
    /**
     * Grid position of the last tapped cell. It is written by the item click listener and read by
     * onOptionSelected and updatePictureDynamic as an index into PictureManager.
     */
    int selectedPosition;
    /**
     * Ad helper bound to the templateContainer layout and stopped in onDestroy.
     */
    private AdRotator templateAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The action bar is hidden before super.onCreate. Any failure here, such as a missing
        // action bar, is printed and ignored so the screen still opens.
        try {
            getSupportActionBar().hide();
        } catch (Exception ignored) {ignored.printStackTrace();}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        GridView gridview = (GridView)findViewById(R.id.gridview);
        adapter = new GalleryAdapter(getApplicationContext(),gridview, new Handler());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, final int position,long id) {
                selectedPosition = position;

                // These ids must match the cases in onOptionSelected: 1 sets the wallpaper, 2 or 3
                // adds to or removes from the live wallpaper set, 4 opens full screen and 9
                // removes the picture from the gallery.
                ActionItem setItem = new ActionItem(1, getResources().getString(R.string.set_text), getResources().getDrawable(R.drawable.set_as));
                ActionItem favoriteItem;
                int pictureType = PictureManager.getInstance().getPictureType(position);
                // A type of -1 offers the add item (id 2) and any other value offers the delete
                // item (id 3), so only one of the two appears in a menu.
                if(pictureType == -1) {
                    favoriteItem = new ActionItem(2, getResources().getString(R.string.add_to_lwp), getResources().getDrawable(R.drawable.add));
                } else {
                    favoriteItem = new ActionItem(3, getResources().getString(R.string.del_from_lwp), getResources().getDrawable(R.drawable.del));
                }
                ActionItem viewItem = new ActionItem(4, getResources().getString(R.string.full_screen_lp), getResources().getDrawable(R.drawable.view));
                ActionItem delItem = new ActionItem(9, getResources().getString(R.string.remove_from_gallery), getResources().getDrawable(R.drawable.remove));

                ActionMenu actionMenu = new ActionMenu(GalleryActivity.this);
                actionMenu.addItem(setItem);
                actionMenu.addItem(favoriteItem);
                actionMenu.addItem(viewItem);
                actionMenu.addItem(delItem);

                actionMenu.setActionListener(GalleryActivity.this);
                actionMenu.show(v);
            }
        });
        gridview.setAdapter(adapter);


        // Built after setContentView so that templateContainer can be found.
        templateAd = new AdRotator(this, (ViewGroup)findViewById(R.id.templateContainer));
    }

    @Override
    protected void onDestroy() {


        // The null check covers an onCreate that failed before the rotator was built.
        if (templateAd != null) {
            templateAd.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onOptionSelected(int actionId) {
        // Ids 1 to 4 and 9 come from the grid item menu, and 5 to 8 come from the top menu built
        // in onListClick. Both menus share this listener.
        switch (actionId) {
            case 1: {
                // Streams the picture at selectedPosition straight into the wallpaper setter.
                WallpaperUtils.setWallpaperFromStream(getApplicationContext(),
                        PictureManager.getInstance().openPictureStream(this, selectedPosition));
                break;
            }
            case 2: {
                // Case 2 marks the picture with dynamic 1 and case 3 marks it with -1, both in
                // PictureManager and in the database.
                long pictureId = PictureManager.getInstance().getPictureId(selectedPosition);
                updatePictureDynamic(pictureId, 1);
                break;
            }
            case 3: {
                long pictureId = PictureManager.getInstance().getPictureId(selectedPosition);
                updatePictureDynamic(pictureId, -1);
                break;
            }
            case 4: {
                Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
                // The grid position, not the database id, is what goes into the "id" extra.
                intent.putExtra("id", selectedPosition);
                startActivity(intent);
                break;
            }
            // Cases 5 to 8 click the matching on-screen view, so the menu runs the same handling
            // as tapping that view directly.
            case 5: {
                View fullLP = findViewById(R.id.full);
                fullLP.performClick();
                break;
            }
            case 6: {
                View viewImgRatio = findViewById(R.id.img_ratio);
                viewImgRatio.performClick();
                break;
            }
            case 7: {
                View pickSingle = findViewById(R.id.add_single);
                pickSingle.performClick();
                break;
            }
            case 8: {
                View pickMultiple = findViewById(R.id.add_multiple);
                pickMultiple.performClick();
                break;
            }
            case 9: {
                // The database id is read before removePictureAt, because after removal the same
                // position refers to the next picture.
                long pictureId = PictureManager.getInstance().getPictureId(selectedPosition);
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                databaseHelper.open();
                databaseHelper.delete("picture_tbl",
                        "_id=?",
                        new String[] { String.valueOf(pictureId) });
                databaseHelper.close();
                // The row is deleted from the database first and then from PictureManager. The
                // removed position is then passed to the adapter's shiftCache, and only after that
                // is the grid redrawn.
                PictureManager.getInstance().removePictureAt(selectedPosition);
                adapter.shiftCache(selectedPosition);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the "A" preference is true the icon shows zoom_disabled, and when it is false it
        // shows zoom_enabled. onToggleClick uses the same mapping, so the icon is right again
        // after another screen changes the setting.
        if(Preferences.getBoolean(getApplicationContext(),"A", true)){
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
        }else{
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
        }
    }

    /**
     * The state is set in PictureManager first. Then the dynamic column is written with the same
     * value for the row whose _id matches, so pictureId must belong to selectedPosition.
     */
    private void updatePictureDynamic(long pictureId, int dynamic) {
        PictureManager.getInstance().setPictureState(selectedPosition, dynamic);
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        databaseHelper.open();
        ContentValues values = new ContentValues();
        values.put("dynamic", dynamic);
        databaseHelper.update("picture_tbl", values, "_id=?",
                new String[] { String.valueOf(pictureId) });
        databaseHelper.close();
    }

    /**
     * Both this and onFullClick start at "id" 0, the first picture.
     */
    public void onSlideClick(View view) {
        Intent intent = new Intent(getApplicationContext(), SlideShowActivity.class);
        intent.putExtra("id", 0);
        startActivity(intent);
    }

    public void onFullClick(View view) {
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("id", 0);
        startActivity(intent);
    }

    public void onSelectClick(View view) {
        Intent selector = new Intent(getApplicationContext(),SelectorActivity.class);
        startActivity(selector);
    }

    public void onBackClick(View view) {
        finish();
    }

    /**
     * CLEAR_TOP brings an existing MainActivity back by closing the screens above it, and finish
     * also closes this one.
     */
    public void onHomeClick(View view) {
        Intent homeIntent = new Intent(getApplicationContext(),MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    public void onSingleClick(View view) {
        // On Android 6 and later, missing read access triggers a request with code 1, and the
        // picker then opens only from onRequestPermissionsResult. Older versions go straight to
        // the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" }, 1);
        }
        else {
            pickImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The read result, second in the array above, decides, as newer Android never grants write.
        // Denial, or an empty result from a cancelled dialog, shows the toast.
        if (requestCode == 1 && grantResults != null && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        }
        else {
            Toast.makeText(this, "Picking image from gallery will work only if you grant the permission", Toast.LENGTH_LONG).show();
        }
    }

    private void pickImage() {
        // Request code 100 routes the chosen image back to onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_title)), 100);
    }


    public void onMultipleClick(View view) {
        // Request code 200 is used here, and GalleryAdderActivity returns the chosen paths under
        // "DATA_ARRAY".
        startActivityForResult(new Intent(getApplicationContext(), GalleryAdderActivity.class), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling, including the super call.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The content Uri is turned into a file path. A failure in that step or in the
                // insert is printed, and the picture is not added.
                Uri sourceUri = Uri.parse(data.getDataString());
                try {
                    String filePath = WallpaperUtils.getPathFromUri(this, sourceUri);
                    DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                    databaseHelper.open();
                    insertPicture(databaseHelper, filePath);
                    adapter.notifyDataSetChanged();
                    databaseHelper.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == 200) {
                // Example: three selected paths arrive as a three-element array, and the task
                // inserts three rows off the main thread.
                String[] dataArray = data.getStringArrayExtra("DATA_ARRAY");
                new SaveImagesTask().execute(dataArray);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes one picture_tbl row with type 1, dynamic 1 and the path. It adds a matching
     * PictureItem to PictureManager only when the insert returns an id above zero. A null path
     * returns without touching either. The caller owns opening and closing the helper, which lets
     * SaveImagesTask reuse it for a whole batch.
     */
    public static void insertPicture(DatabaseHelper databaseHelper, String filePath) {
        if (filePath == null) {
            return;
        }
        ContentValues values = new ContentValues();
        int type = 1;
        values.put("type", type);
        int dynamic = 1;
        values.put("dynamic", dynamic);
        values.put("path", filePath);
        long pictureId = databaseHelper.insert("picture_tbl", values);
        if (pictureId > 0) {
            PictureItem pictureItem = new PictureItem(pictureId, type, filePath, dynamic);
            PictureManager.getInstance().addPicture(pictureItem);
        }
    }

    /**
     * Inserts a batch of paths off the main thread behind a progress dialog, then redraws the
     * grid.
     */
    final class SaveImagesTask extends AsyncTask<String, Object, Object> {

        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(String[] pictures) {
            // One open and close covers the whole batch instead of one per picture.
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            databaseHelper.open();
            for (String picture: pictures) {
                insertPicture(databaseHelper, picture);
            }
            databaseHelper.close();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = "Saving...";
            progressDialog = ProgressDialog.show(GalleryActivity.this, "", message);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Dismissing the dialog and refreshing the grid run on the main thread after all
            // inserts finish. A screen destroyed meanwhile (rotated) took the dialog's window along.
            if (!isDestroyed()) progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Flips the "A" preference and passes the new value to setCenterCrop. Example: a stored true
     * becomes false, crop is turned off and the icon becomes zoom_enabled, which matches
     * onResume's mapping for false.
     */
    public void onToggleClick(View view) {
        boolean imgFill = (Preferences.getBoolean(getApplicationContext(), "A", true));
        Preferences.setBoolean(getApplicationContext(), "A",!imgFill);
        adapter.setCenterCrop(!imgFill);
        adapter.notifyDataSetChanged();

        if(imgFill){
            ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
        }else{
            ((ImageView)view).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
        }
    }

    public void onListClick(View view) {
        // Ids 5 to 8 follow the grid menu's ids so onOptionSelected can tell the two menus apart.
        // The zoom item's label and icon follow the current "A" value.
        ActionItem fullScreenItem = new ActionItem(5, getResources().getString(R.string.full_screen_lp), getResources().getDrawable(R.drawable.view));
        ActionItem zoomItem;
        if(Preferences.getBoolean(getApplicationContext(),"A", true)){
            zoomItem = new ActionItem(6, getResources().getString(R.string.original_view), getResources().getDrawable(R.drawable.zoom_disabled));
        }else{
            zoomItem = new ActionItem(6, getResources().getString(R.string.full_view), getResources().getDrawable(R.drawable.zoom_enabled));
        }
        ActionItem pickSingleItem = new ActionItem(7, getResources().getString(R.string.pick_single_action), getResources().getDrawable(R.drawable.add_gallery));
        ActionItem pickMultipleItem = new ActionItem(8, getResources().getString(R.string.pick_multiple_action), getResources().getDrawable(R.drawable.double_icon));

        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(fullScreenItem);
        actionMenu.addItem(zoomItem);
        actionMenu.addItem(pickSingleItem);
        actionMenu.addItem(pickMultipleItem);

        actionMenu.setActionListener(this);
        actionMenu.show(view);
    }

}
