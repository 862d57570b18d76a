package com.solrivo.android.main.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.utility.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid adapter that decodes downsampled thumbnails on background threads and keeps them in a
 * soft-reference cache keyed "image" + position.
 */
public final class ThumbnailGridAdapter extends BaseAdapter {
    private boolean centerCrop;
    private Context context;
    private Map<String, SoftReference<Bitmap>> bitmapCache;
    private LayoutInflater inflater;
    private Handler handler;
    private GridView gridView;
    private int thumbnailSize;
    private Map<String, Boolean> loadingPositions;

    public ThumbnailGridAdapter(Context context, GridView gridView, Handler handler) {
        this.context = context;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
        // Two columns share the stored width, less 8 pixels of padding; with the default 700 each
        // cell is 700 / 2 - 8 = 342 pixels square.
        thumbnailSize = Preferences.getInt(context, "8", 700) / 2 - 8;
        // Both maps are written from loader threads and read on the UI thread, hence the
        // synchronized wrappers.
        this.bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        this.handler = handler;
        this.loadingPositions = Collections.synchronizedMap(new HashMap<String, Boolean>());
        // The scale type is read once here; later changes take effect only through setCenterCrop.
        centerCrop = Preferences.getBoolean(this.context, "A", true);
    }

    public final int getCount() {
        return PictureManager.getInstance().getCount();
    }

    public final Object getItem(int position) {
        return PictureManager.getInstance().getPicture(position);
    }

    public final long getItemId(int position) {
        return PictureManager.getInstance().getPictureId(position);
    }

    public final View getView(int position, View view, ViewGroup viewGroup) {
        LinearLayout linearlayout;
        ViewHolder viewholder;
        if (view == null) {
            linearlayout = (LinearLayout) inflater.inflate(R.layout.selector_item, null);
            linearlayout.setLayoutParams(new android.widget.AbsListView.LayoutParams(thumbnailSize, thumbnailSize));
            viewholder = new ViewHolder();
            viewholder.thumbnail = (ImageView) linearlayout.findViewById(R.id.tv);
            viewholder.thumbnail.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
            linearlayout.setTag(viewholder);
        } else {
            linearlayout = (LinearLayout) view;
            viewholder = (ViewHolder) view.getTag();
        }
        // A late load checks this before setting its bitmap, since the view may be reused.
        viewholder.thumbnail.setTag(position);
        // A cache hit can still hold a cleared or recycled bitmap, so both a missing key and an
        // empty reference start a fresh load.
        if (!bitmapCache.containsKey("image" + position)) {
            loadThumbnail(position, viewholder.thumbnail);
        } else {
            SoftReference<Bitmap> softreference = bitmapCache.get("image" + position);
            Bitmap bitmap = softreference.get();
            if (bitmap == null || bitmap.isRecycled()) {
                loadThumbnail(position, viewholder.thumbnail);
            } else {
                viewholder.thumbnail.setImageBitmap(bitmap);
            }
        }
        // Type 1 marks a favourite and gets the selected background; every other type gets the
        // unselected one.
        if (PictureManager.getInstance().getPictureType(position) == 1) {
            linearlayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_selected));
        } else {
            linearlayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_unselected));
        }
        // Applied on every bind, because a recycled cell keeps the scale type of its previous
        // position.
        if (centerCrop) {
            viewholder.thumbnail.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        } else {
            viewholder.thumbnail.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        }
        return linearlayout;
    }

    /**
     * Starts at most one loader per position; the check and the put share one lock so two binds
     * cannot both start a thread.
     */
    private void loadThumbnail(int position, ImageView imageview) {
        synchronized (loadingPositions) {
            if (loadingPositions.containsKey(String.valueOf(position))) {
                return;
            }
            loadingPositions.put(String.valueOf(position), true);
        }
        (new Thread(new ThumbnailLoader(imageview, position))).start();
    }

    /**
     * Detaching and reattaching the adapter forces the grid to rebuild every cell, so counts and
     * favourite backgrounds are re-read. The position-keyed thumbnails are dropped, as the
     * pictures may have moved.
     */
    public final void refresh() {
        bitmapCache.clear();
        (new RefreshTask()).execute(new Object[0]);
    }

    /**
     * Decodes the picture at index to about targetWidth pixels wide, reading the stream twice:
     * once for bounds, once for pixels.
     */
    private Bitmap decodeThumbnail(int index, int targetWidth) {
        // first pass only reads the image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = PictureManager.getInstance().openPictureStream(context, index);
        if (is == null) {
            return null;
        }
        BitmapFactory.decodeStream(is, null, options);
        BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
        // For example, a 1400 px wide image at targetWidth 342 gives round(4.09) = 4, a quarter of
        // the width. A ratio below 0.5 rounds to 0, which the decoder treats as 1.
        sampledOptions.inSampleSize = Math.round((float) options.outWidth / targetWidth);
        // Lets the system drop the pixel data under memory pressure on platform versions that
        // honour this flag.
        sampledOptions.inPurgeable = true;
        // A second stream is needed because the bounds pass has already read the first one.
        InputStream sampledIs = PictureManager.getInstance().openPictureStream(context, index);
        Bitmap bm = BitmapFactory.decodeStream(sampledIs, null, sampledOptions);
        try {
            // If closing the first stream throws, the second is not closed.
            is.close();
            sampledIs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    public final void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    final class ViewHolder {
        ImageView thumbnail;
    }

    final class ThumbnailLoader implements Runnable {
        ImageView imageView;
        int position;
        Bitmap bitmap = null;

        ThumbnailLoader(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        public final void run() {
            try {
                // On an exception or a null result the position is cleared from loadingPositions,
                // so a later bind retries it.
                bitmap = decodeThumbnail(position, thumbnailSize);
            } catch (Exception exception) {
                exception.printStackTrace();
                synchronized (loadingPositions) {
                    loadingPositions.remove("" + position);
                }
                return;
            }
            // A null result is cached too, and getView then sees an empty reference and reloads.
            SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bitmap);
            bitmapCache.put("image" + position, softReference);
            if ((bitmap != null) && !bitmap.isRecycled()) {
                // The view may only be touched on the UI thread, so the result is posted to the
                // handler. The loading flag is cleared there too.
                handler.post(new Runnable() {
                    public final void run() {
                        // The ImageView may since have been reused for another position; it is
                        // then left alone, and a rebind shows this bitmap in its cell.
                        if (imageView.getTag().equals(position))
                            imageView.setImageBitmap(bitmap);
                        else
                            notifyDataSetChanged();
                        synchronized (loadingPositions) {
                            loadingPositions.remove("" + position);
                        }
                    }
                });
            } else {
                synchronized (loadingPositions) {
                    loadingPositions.remove("" + position);
                }
            }
        }
    }

    final class RefreshTask extends AsyncTask<Object, Object, Object> {
        protected final void onPreExecute() {
            super.onPreExecute();
            gridView.setAdapter(null);
        }

        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            gridView.setAdapter(ThumbnailGridAdapter.this);
        }

        protected final Object doInBackground(Object... objects) {
            return null;
        }
    }
}
