/*
 * Shows picture thumbnails in a grid and marks each picture as in (1) or out (-1). Every change is
 * written to two places that must stay in step: the PictureManager singleton in memory and the
 * dynamic column of picture_tbl. Each change then calls notifyDataSetChanged on the adapter to
 * redraw the grid. Preference "A" holds the crop mode, which SlideShowActivity also flips. The
 * popup menu forwards its choices to on-screen buttons, so both routes run the same handlers.
 */
package com.solrivo.android.main.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.ads.AdRotator;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.gallery.ThumbnailGridAdapter;
import com.solrivo.android.main.utility.Preferences;

public class SelectorActivity extends AppCompatActivity implements ActionMenu.ActionListener  {

    /**
     * Created at the end of onCreate. The null check in onDestroy covers onCreate failing before
     * this field is assigned.
     */
    private AdRotator adManager;

    ThumbnailGridAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            getSupportActionBar().hide();
        }catch(Exception ex){ ex.printStackTrace(); }
        super.onCreate(savedInstanceState);

        //apply layout
        setContentView(R.layout.selector);


        final GridView gridview = (GridView) findViewById(R.id.gridview);
        // The no-argument Handler binds to the thread running onCreate, the UI thread, so anything
        // the adapter posts to it runs there.
        adapter = new ThumbnailGridAdapter(getApplicationContext(), gridview, new Handler());
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Each tap opens the shared database, updates one row and closes it again before
                // the grid redraws.
                DatabaseHelper db = openDatabase();

                long pictureId = PictureManager.getInstance().getPictureId(position);

                // Negating the current type flips the state: 1 becomes -1 and -1 becomes 1. Memory
                // is updated first, then the database row.
                int newState = PictureManager.getInstance().getPictureType(position)*-1;
                PictureManager.getInstance().setPictureState(position, newState );

                ContentValues cv = new ContentValues();
                cv.put("dynamic", newState);
                // Only the row whose _id is this picture's id changes. The id is looked up by grid
                // position, so grid positions must follow PictureManager's order.
                db.update("picture_tbl", cv, "_id=?", new String[]{String.valueOf(pictureId)});

                db.close();
                adapter.notifyDataSetChanged();
            }
        });

        adapter.refresh();

        //initialize ads
        adManager = new AdRotator(this, (ViewGroup)findViewById(R.id.templateContainer));
    }

    @Override
    protected void onDestroy(){
        if(adManager != null){
            adManager.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Gets the shared DatabaseHelper and opens it. Every caller closes it once its update is done.
     */
    private DatabaseHelper openDatabase(){
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        db.open();
        return db;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Preference "A" is re-read on each resume because SlideShowActivity can flip the same
        // key. True, the default, shows the zoom_disabled icon.
        if(Preferences.getBoolean(getApplicationContext(), "A", true)){
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
        }else{
            ((ImageView)findViewById(R.id.img_ratio)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
        }
    }

    public void onAddClick(View v){
        updateDynamic(1 );
    }

    /**
     * Applies one state to every picture: the in-memory list through setAllPictureStates, and
     * every row of picture_tbl, since the update has no where clause.
     */
    private void updateDynamic(int newState){
        DatabaseHelper db = openDatabase();
        PictureManager.getInstance().setAllPictureStates(newState );

        ContentValues cv = new ContentValues();
        cv.put("dynamic", newState);
        db.update("picture_tbl", cv, null, null);

        db.close();
        adapter.notifyDataSetChanged();
    }

    public void onDelClick(View v){
        updateDynamic( -1 );
    }

    public void onBackClick(View v){
        finish();
    }

    /**
     * CLEAR_TOP returns to an existing MainActivity and removes the activities stacked above it.
     * finish also drops this one.
     */
    public void onHomeClick(View v){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }



    /**
     * SlideShowActivity advances its index before showing anything. From id 0 with step 1 it opens
     * on position 1, or on 0 when there is only one picture, since 1 equals the count and wraps.
     */
    public void onSlideClick(View v){
        Intent intent = new Intent(getApplicationContext(), SlideShowActivity.class);
        intent.putExtra("id", 0);
        startActivity(intent);
    }

    public void onFullClick(View v){
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("id", 0);
        startActivity(intent);
    }

    public void onGalleryClick(View v){
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        startActivity(intent);
    }

    /**
     * Flips "A" and uses the new value as the adapter's center-crop flag. The icon is picked from
     * the old value: true before the tap shows zoom_enabled. This matches onResume, which shows
     * zoom_enabled when the stored value is false.
     */
    public void onToggleClick(View v){
        boolean state = Preferences.getBoolean(getApplicationContext(), "A", true );
        Preferences.putBoolean(getApplicationContext(), "A", !state);

        adapter.setCenterCrop( !state );
        adapter.notifyDataSetChanged();
        if(state){
            ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
        }else{
            ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
        }
    }

    /**
     * Builds a five-entry popup whose ids 1 to 5 are exactly the cases in onOptionSelected. The
     * label and icon of entry 4 depend on preference "A".
     */
    public void onListClick(View v){
        ActionItem addAll = new ActionItem(1, getResources().getString(R.string.add_all), getResources().getDrawable(R.drawable.add));
        ActionItem delAll = new ActionItem(2, getResources().getString(R.string.del_all), getResources().getDrawable(R.drawable.del));
        ActionItem fullScr = new ActionItem(3, getResources().getString(R.string.full_screen), getResources().getDrawable(R.drawable.view));
        ActionItem fullView;
        boolean state = Preferences.getBoolean(getApplicationContext(), "A", true );
        if(state){
            fullView = new ActionItem(4, getResources().getString(R.string.original_view), getResources().getDrawable(R.drawable.zoom_disabled));
        }
        else{
            fullView = new ActionItem(4, getResources().getString(R.string.full_view), getResources().getDrawable(R.drawable.zoom_enabled));
        }
        ActionItem slShow = new ActionItem(5, getResources().getString(R.string.slide), getResources().getDrawable(R.drawable.multiple_image));

        ActionMenu listPopup = new ActionMenu(this);
        listPopup.addItem(addAll);
        listPopup.addItem(delAll);
        listPopup.addItem(fullScr);
        listPopup.addItem(fullView);
        listPopup.addItem(slShow);
        listPopup.setActionListener(this);
        listPopup.show(v);
    }

    @Override
    public final void onOptionSelected(int id){
        switch(id){
            case 1:
                findViewById(R.id.add).performClick();
                break;
            case 2:
                findViewById(R.id.del).performClick();
                break;
            case 3:
                findViewById(R.id.full).performClick();
                break;
            case 4:
                findViewById(R.id.img_ratio).performClick();
                break;
            case 5:
                findViewById(R.id.clip).performClick();
                break;
        }
    }
}
