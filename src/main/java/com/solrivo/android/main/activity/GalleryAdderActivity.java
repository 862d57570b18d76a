/*
 * Lets the user pick pictures from device storage in a grid and adds them to or removes them from
 * the picture database as they go. Read permission is checked first, and the grid, database and
 * listeners are set up only once it is held; if it is refused, the screen closes. Each tap flips
 * one item's state and immediately inserts or deletes its path. Select all and unselect all set
 * every item's state and write the change on a background thread. Saving returns the paths of all
 * items in state 1 to the caller as "DATA_ARRAY" and closes the screen.
 */
package com.solrivo.android.main.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.ads.AdRotator;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.GalleryItem;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.gallery.GalleryAdderAdapter;
import com.solrivo.android.main.utility.Preferences;
import com.solrivo.android.main.utility.WallpaperUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdderActivity extends AppCompatActivity implements ActionMenu.ActionListener {

    /**
     * Created in setupGrid, so it stays null until read permission is held.
     */
    GalleryAdderAdapter adapter;
    /**
     * Opened in setupGrid and shared by the tap listener and the background writer. It is null
     * before setup, which the tap listener checks.
     */
    DatabaseHelper database;
    private AdRotator templateAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            // Any failure while hiding the action bar is printed and ignored so the screen still
            // opens.
            getSupportActionBar().hide();
        } catch (Exception ignored) {ignored.printStackTrace();}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_adder);

        // Request code 0 ties the answer to onRequestPermissionsResult. On older Android versions
        // the grid is set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE" }, 0);
        }
        else {
            setupGrid();
        }


        // The ad is built on both permission paths, since it needs only the layout.
        templateAd = new AdRotator(this, (ViewGroup)findViewById(R.id.templateContainer));
    }

    @Override
    protected void onDestroy() {


        if (templateAd != null) {
            templateAd.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void setupGrid() {
        // The database is opened before the grid is wired, so the click listener can write at
        // once. The adapter's loading then starts, and a scroll listener is added.
        database = DatabaseHelper.getInstance(this);
        database.open();
        final GridView gridView = (GridView)findViewById(R.id.gridview);
        adapter = new GalleryAdderAdapter(getApplicationContext(), gridView, new Handler());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) {

                if(database==null)return;

                GalleryItem galleryItem = (GalleryItem) adapter.getItem(position);
                // States go from 0 or -1 to 1, and from 1 to -1. Example: an untouched item (0)
                // that is tapped becomes 1 and its path is inserted; tapped again, it becomes -1
                // and the path is deleted.
                if (galleryItem.getState() == 0 || galleryItem.getState() == -1) {
                    galleryItem.setState(1);
                } else {
                    galleryItem.setState(-1);
                }

                if(galleryItem.getState()==1) {
                    Toast.makeText(GalleryAdderActivity.this, "added", Toast.LENGTH_LONG).show();
                    // Type 1 matches the type that GalleryActivity.insertPicture writes for added
                    // pictures.
                    WallpaperUtils.insertPicture(database, 1, galleryItem.getPath());
                } else {
                    WallpaperUtils.deletePicture(database, galleryItem.getPath());
                }

                adapter.notifyDataSetChanged();
            }
        });

        adapter.startLoading();

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The visible range is passed to refreshSelection only when scrolling stops, so it
                // runs once per scroll rather than on every scroll event. Example: with cells 12
                // to 35 on screen, the call is refreshSelection(12, 35).
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = gridView.getFirstVisiblePosition();
                    int lastVisiblePosition = gridView.getLastVisiblePosition();
                    Log.i("statechanged", "checklog:" + firstVisiblePosition + ":" + lastVisiblePosition);

                    adapter.refreshSelection(firstVisiblePosition, lastVisiblePosition);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same preference-to-icon mapping as GalleryActivity.onResume.
        if(Preferences.getBoolean(getApplicationContext(),"A", true)){
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
        }else{
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
        }
    }

    public void onAddClick(View view) {
        // Select all uses state 1, and onDelClick uses -1 to unselect all.
        setAllSelected(1);
    }

    /**
     * Sets every item's state on the main thread and redraws at once. The database writes are left
     * to a background thread so that a large gallery does not hold up the screen.
     */
    private void setAllSelected(int state) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            GalleryItem galleryItem = (GalleryItem) adapter.getItem(i);
            galleryItem.setState(state);
        }
        adapter.notifyDataSetChanged();
        saveSelectionInBackground(state);
    }

    private void saveSelectionInBackground(final int state) {
        // Walks every adapter item and inserts its path for state 1, or deletes it for any other
        // state. The loop runs between beginTransaction and endTransaction on the shared helper,
        // and the elapsed milliseconds are logged afterwards.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                database.beginTransaction();
                long startTime = System.currentTimeMillis();
                int count = adapter.getCount();
                for(int i = 0; i < count; i++) {
                    GalleryItem galleryItem = (GalleryItem) adapter.getItem(i);
                    if (state == 1) {
                        WallpaperUtils.insertPicture(database, 1, galleryItem.getPath());
                    } else {
                        WallpaperUtils.deletePicture(database, galleryItem.getPath());
                    }
                }

                database.endTransaction();
                long endTime = System.currentTimeMillis();
                Log.i("time taken", "checklog:" + (endTime-startTime));
            }
        });
        thread.start();
    }

    public void onDelClick(View view) {
        setAllSelected(-1);
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onHomeClick(View view) {
        Intent homeIntent = new Intent(getApplicationContext(),MainActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
    }

    public void onSlideClick(View view) {
        Intent intent =new Intent(getApplicationContext(), SlideShowActivity.class);
        intent.putExtra("id",0);
        startActivity(intent);
    }

    public void onFullClick(View view) {
        Intent intent =new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("id",0);
        startActivity(intent);
    }

    /**
     * Collects the paths in state 1 in grid order and copies them into an array for the
     * "DATA_ARRAY" extra that GalleryActivity reads for request 200. Example: with items 0, 3 and
     * 7 selected, the array holds three paths; with none selected, it is empty. The result is
     * RESULT_OK either way.
     */
    public void onSaveClick(View view) {
        Intent intent = new Intent();
        String[] dataArray;
        int count = adapter.getCount();
        List<String> dataList = new ArrayList<>();
        for(int i = 0 ; i < count ; i++) {
            GalleryItem galleryItem = (GalleryItem)adapter.getItem(i);
            if(galleryItem.getState()==1) {
                dataList.add(galleryItem.getPath());
            }
        }
        int dataSize = dataList.size();
        dataArray = new String[dataSize];
        for (int i = 0; i < dataSize; i++) {
            dataArray[i] = dataList.get(i);
        }
        intent.putExtra("DATA_ARRAY", dataArray);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onToggleClick(View view) {
        // Flips the "A" preference and updates the adapter and icon the same way as in
        // GalleryActivity.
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
        // In onOptionSelected, ids 1 to 4 map to the save, add, del and img_ratio views.
        ActionItem saveItem = new ActionItem(1, getResources().getString(R.string.add_selected), getResources().getDrawable(R.drawable.save));
        ActionItem selectAllItem = new ActionItem(2, getResources().getString(R.string.select_all), getResources().getDrawable(R.drawable.add));
        ActionItem unselectAllItem = new ActionItem(3, getResources().getString(R.string.unselect_all), getResources().getDrawable(R.drawable.del));
        ActionItem zoomItem;
        if(Preferences.getBoolean(getApplicationContext(),"A", true)){
            zoomItem = new ActionItem(4, getResources().getString(R.string.original_view), getResources().getDrawable(R.drawable.zoom_disabled));
        }else{
            zoomItem = new ActionItem(4, getResources().getString(R.string.full_view), getResources().getDrawable(R.drawable.zoom_enabled));
        }

        ActionMenu actionMenu = new ActionMenu(this);
        actionMenu.addItem(saveItem);
        actionMenu.addItem(selectAllItem);
        actionMenu.addItem(unselectAllItem);
        actionMenu.addItem(zoomItem);

        actionMenu.setActionListener(this);
        actionMenu.show(view);
    }

    @Override
    public void onOptionSelected(int actionId) {
        // Each case clicks the matching on-screen view, so the menu and the view share one
        // handler.
        switch (actionId) {
            case 1: {
                View saveButton = findViewById(R.id.save);
                saveButton.performClick();
                break;
            }
            case 2: {
                View addButton = findViewById(R.id.add);
                addButton.performClick();
                break;
            }
            case 3: {
                View deleteButton = findViewById(R.id.del);
                deleteButton.performClick();
                break;
            }
            case 4: {
                View viewImgRatio = findViewById(R.id.img_ratio);
                viewImgRatio.performClick();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The read grant (second) decides, as newer Android never grants write. Denial closes the
        // screen, because the grid cannot be built without read access.
        if (requestCode == 0 && grantResults != null && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            setupGrid();
        }
        else {
            Toast.makeText(this, "Adding images from gallery will work only if you grant the permission", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
