/*
 * Runs a timed slideshow over PictureManager's pictures, moving one picture every delay
 * milliseconds in the direction held by step. onResume, the timer runnable and horizontal flings
 * all go through showNextSlide. That method cancels any pending timer before posting a new one, so
 * at most one is queued. onPause removes the timer. Preferences "A" (scale) and "B" (animation)
 * are read again on each use, so changes made here or in SelectorActivity take effect.
 */
package com.solrivo.android.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.menu.ActionItem;
import com.solrivo.android.main.menu.ActionMenu;
import com.solrivo.android.main.gallery.PictureManager;
import com.solrivo.android.main.utility.AnimationFactory;
import com.solrivo.android.main.utility.Preferences;

import java.io.InputStream;

public class SlideShowActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, ActionMenu.ActionListener {

    GestureDetector gestureDetector;
    /**
     * Position of the picture on screen. onCreate seeds it from the id extra, and showNextSlide
     * moves it before loading, so the first picture shown is id plus step.
     */
    int index = -1;
    /**
     * Direction of travel, 1 forward or -1 back. The last fling sets it, and later timer steps
     * keep using it.
     */
    int step = 1;
    /**
     * Milliseconds between automatic slides.
     */
    int delay = 3000;

    ImageView imageView;
    Bitmap currentBitmap;
    Handler handler = null;

    /**
     * Minimum horizontal distance, in pixels, that a fling must cover to change slides.
     */
    private final int swipeThreshold = 30;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            getSupportActionBar().hide();
        }catch(Exception ex){ ex.printStackTrace(); }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slide);

        gestureDetector = new GestureDetector(this, this);
        imageView = (ImageView) findViewById(R.id.full_image_view);
        handler = new Handler();

        // An intent without extras makes this throw, so every caller must pass id.
        index = getIntent().getExtras().getInt("id");

        updateAnimButton();
        updateScaleType();
    }

    /**
     * "A" true means CENTER_CROP, which fills the view and cuts the edges, with the zoom_disabled
     * icon. False means CENTER_INSIDE, which shows the whole picture.
     */
    private void updateScaleType(){
        if(Preferences.getBoolean(getApplicationContext(), "A", true)){
            ((ImageView)findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else{
            ((ImageView)findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void updateAnimButton(){
        // "B" true means animations are on and shows check_unselected. onAnimClick keeps the same
        // mapping.
        if(Preferences.getBoolean(getApplicationContext(), "B", true)){
            ((ImageView)findViewById(R.id.anim)).setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
        }else{
            ((ImageView)findViewById(R.id.anim)).setImageDrawable(getResources().getDrawable(R.drawable.check_selected));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        updateAnimButton();
        updateScaleType();
        // Resuming restarts the timer and advances one step at once, so coming back from another
        // screen moves past the picture that was shown.
        showNextSlide();
    }

    /**
     * Recycles the previous bitmap before decoding the next, so two full pictures are not held at
     * once. Out-of-memory leaves the result null and the slide empty. Any other failure is printed
     * and also returns null. try-with-resources closes the stream.
     */
    private Bitmap loadBitmap(int newIndex){
        if(currentBitmap != null){
            currentBitmap.recycle();
            currentBitmap = null;
        }
        try (InputStream is = PictureManager.getInstance().openPictureStream(this, newIndex)) {
            currentBitmap = BitmapFactory.decodeStream(is);
        }catch(OutOfMemoryError ex){
            // no bitmap is shown for this slide
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        return currentBitmap;
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch is handed to the gesture detector, which calls onFling. The detector's
        // result is ignored, and the default handling still runs.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }


    public final synchronized void showNextSlide(){
        // Cancels any pending auto-advance, so a fling restarts the full delay instead of stacking
        // a second timer.
        handler.removeCallbacks(slideRunnable);

        // Wraps at both ends. With 5 pictures, index 4 and step 1 gives 5, which becomes 0. Index
        // 0 and step -1 gives -1, which becomes 4.
        index+=step;
        if(index<0){ index = PictureManager.getInstance().getCount()-1; }
        if( index==PictureManager.getInstance().getCount() ){ index = 0; }
        currentBitmap = loadBitmap(index);
        imageView.setImageBitmap(currentBitmap);

        //apply animation
        if(Preferences.getBoolean(getApplicationContext(), "B", true)){
            // The animation direction follows step.
            if(step==1){
                imageView.setAnimation( AnimationFactory.nextAnimation() );
            }else{
                imageView.setAnimation( AnimationFactory.previousAnimation() );
            }
        }

        // Schedules the next slide. The runnable calls back into this method, so the show keeps
        // looping until onPause removes it.
        handler.postDelayed(slideRunnable, delay);
    }

    private final Runnable slideRunnable = new Runnable(){
        public void run(){
            showNextSlide();
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal distance counts. A swipe from x 300 to x 200 covers 100 px, which is
        // over 30. Because it moved leftward, step becomes 1 and the next picture shows. A
        // rightward swipe sets step to -1.
        final float xDistance = Math.abs(e1.getX() - e2.getX());

        if(xDistance > swipeThreshold){
            if(e1.getX()>e2.getX()){
                step=1;
                showNextSlide();
            }else{
                step=-1;
                showNextSlide();
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Removing the runnable stops the show while the screen is hidden, and onResume starts it
        // again.
        if(handler != null){
            handler.removeCallbacks(slideRunnable);
        }
    }

    /**
     * Flips "A", then applies the new scale type and icon through updateScaleType.
     */
    public void onToggleClick(View v){
        boolean state = Preferences.getBoolean(getApplicationContext(), "A", true );
        Preferences.putBoolean(getApplicationContext(), "A", !state);

        updateScaleType();
    }

    /**
     * The icon is picked from the old value. True before the tap means animations are now off, so
     * check_selected is shown, which matches updateAnimButton.
     */
    public void onAnimClick(View v){
        boolean state = Preferences.getBoolean(getApplicationContext(), "B", true );
        Preferences.putBoolean(getApplicationContext(), "B", !state);

        if(state){
            ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.check_selected));
        }else{
            ((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
        }
    }

    public void onStarClick(View v){
        Intent intent = new Intent(this, SelectorActivity.class);
        startActivity(intent);
    }

    /**
     * Passes the current index as id.
     */
    public void onFullClick(View v){
        Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
        intent.putExtra("id", index);
        startActivity(intent);
    }

    public void onBackClick(View v){
        finish();
    }

    public void onHomeClick(View v){
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void onGalleryClick(View v){
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Builds a three-entry popup whose ids 1 to 3 match onOptionSelected. Entries 2 and 3 take
     * their label and icon from "A" and "B".
     */
    public void onListClick(View v){
        ActionItem fullScr = new ActionItem(1, getResources().getString(R.string.full_screen_lp), getResources().getDrawable(R.drawable.view));
        ActionItem fullView;
        boolean state = Preferences.getBoolean(getApplicationContext(), "A", true );
        if(state){
            fullView = new ActionItem(2, getResources().getString(R.string.original_view), getResources().getDrawable(R.drawable.zoom_disabled));
        }
        else{
            fullView = new ActionItem(2, getResources().getString(R.string.full_view), getResources().getDrawable(R.drawable.zoom_enabled));
        }

        ActionItem anim;
        state = Preferences.getBoolean(getApplicationContext(), "B", true );
        if(state){
            anim = new ActionItem(3, getResources().getString(R.string.disable_anim), getResources().getDrawable(R.drawable.check_unselected));
        }
        else{
            anim = new ActionItem(3, getResources().getString(R.string.enable_anim), getResources().getDrawable(R.drawable.check_selected));
        }

        ActionMenu listPopup = new ActionMenu(this);
        listPopup.addItem(fullScr);
        listPopup.addItem(fullView);
        listPopup.addItem(anim);
        listPopup.setActionListener(this);
        listPopup.show(v);
    }

    @Override
    public final void onOptionSelected(int id){
        switch(id){
            case 1:
                findViewById(R.id.full_view).performClick();
                break;
            case 2:
                findViewById(R.id.full).performClick();
                break;
            case 3:
                findViewById(R.id.anim).performClick();
                break;
        }
    }
}
