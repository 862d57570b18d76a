package com.solrivo.android.main.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.utility.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GalleryAdapter extends BaseAdapter {

	private Context context;

	// decoded thumbnails, keyed by "image" + position
	private Map<String, SoftReference<Bitmap>> bitmapCache;

	private LayoutInflater inflater;

	private GridView gridView;

	private int thumbSize;
	private boolean centerCrop;

	private Handler handler;

	// positions whose thumbnail is currently being loaded
	private HashMap<String, Boolean> loadingKeys;


	public GalleryAdapter(Context context, GridView gridView, Handler handler) {
		this.context = context;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);
		// A third of the stored screen width minus 2 pixels; e.g. 1080 gives 358, and the default
		// 700 gives 231.
		thumbSize = Preferences.getPreference(context,
				"8", 700) / 3 - 2;
		bitmapCache = new HashMap<>();
		// Loader threads write the cache while the UI thread reads it, so it is kept synchronized;
		// the wrapper for loadingKeys is discarded, and it is guarded by its own lock instead.
		bitmapCache = Collections.synchronizedMap(bitmapCache);
		this.handler = handler;
		loadingKeys = new HashMap<>();
		Collections.synchronizedMap(loadingKeys);
		centerCrop = Preferences.getPreference(this.context, "A", true);
	}


	@Override
	public final int getCount() {
		return PictureManager.getInstance().getCount();
	}


	@Override
	public final Object getItem(int position) {
		return PictureManager.getInstance().getPicture(position);
	}


	@Override
	public final long getItemId(int position) {
		return PictureManager.getInstance().getPictureId(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.gallery_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					thumbSize, thumbSize));
			holder = new ItemHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// A late load checks this before setting its bitmap, since the view may be reused.
		holder.imageView.setTag(position);

		// use the cached thumbnail if it is still available, otherwise load it
		if (bitmapCache.containsKey("image" + position)) {
			SoftReference<Bitmap> reference = bitmapCache
					.get("image" + position);
			if (reference != null) {
				Bitmap bitmap = reference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					holder.imageView.setImageBitmap(bitmap);
				} else {
					loadImageAsync(position, holder.imageView);
				}
			} else {
				loadImageAsync(position, holder.imageView);
			}
		} else {
			loadImageAsync(position, holder.imageView);
		}

		if (centerCrop) {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return convertView;
	}

	// moves the cached thumbnails after a removed position one place down
	public final void shiftCache(int position) {
		// Called after the removal: entry i takes entry i + 1 up to the new count, and the old
		// last entry is dropped.
		for (int i = position, count = PictureManager.getInstance().getCount(); i < count; i++) {
			bitmapCache.put("image" + i, bitmapCache
					.get("image" + (i + 1)));
		}
		bitmapCache.remove("image" + PictureManager.getInstance().getCount());
	}

	// starts loading the thumbnail on a new thread unless it is already loading
	private void loadImageAsync(int position, ImageView imageView) {
		synchronized (loadingKeys) {
			// The key stays until the load ends, so a position is loaded by one thread at a time.
			if (loadingKeys.containsKey(String.valueOf(position))) {
				return;
			} else {
				loadingKeys.put(String.valueOf(position), true);
			}
		}
		new Thread(new ImageLoadTask(imageView, position)).start();
	}

	/**
	 * The target view may have been recycled for another position by the time the result is
	 * posted, so the result is set only while the view still shows this position.
	 */
	final class ImageLoadTask implements Runnable {
		ImageView imageView;
		Bitmap bitmap = null;
		int position;


		ImageLoadTask(ImageView imageView, int position) {
			this.imageView = imageView;
			this.position = position;
		}


		@Override
		public void run() {
			try {
				bitmap = decodeSampledBitmap(position, thumbSize);
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (loadingKeys) {
					loadingKeys.remove(position + "");
				}
				return;
			}
			SoftReference<Bitmap> reference = new SoftReference<>(bitmap);
			// A null result is cached too and is then reloaded on the next bind.
			bitmapCache.put("image" + position, reference);

			// show the bitmap on the UI thread
			if (bitmap != null && !bitmap.isRecycled()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A view reused for another position is left alone; a rebind shows this one.
						if (imageView.getTag().equals(position))
							imageView.setImageBitmap(bitmap);
						else
							notifyDataSetChanged();

						synchronized (loadingKeys) {
							loadingKeys.remove(position + "");
						}
					}
				});
			} else {
				synchronized (loadingKeys) {
					loadingKeys.remove(position + "");
				}
			}
		}
	}

	// reads the picture size first, then decodes it downsampled to about targetWidth wide
	private Bitmap decodeSampledBitmap(int position, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = PictureManager.getInstance().openPictureStream(context, position);
		if (is == null)
			return null;
		BitmapFactory.decodeStream(is, null, options);

		BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
		// Rounded width ratio, e.g. 4000 / 358 gives 11; a ratio under 0.5 rounds to 0 and the
		// decoder treats it as 1.
		sampledOptions.inSampleSize = Math.round((float) options.outWidth / targetWidth);
		sampledOptions.inPurgeable = true;

		// A second stream is opened because the first was used up by the bounds pass.
		InputStream sampledIs = PictureManager.getInstance().openPictureStream(context, position);
		Bitmap bitmap = BitmapFactory.decodeStream(sampledIs, null, sampledOptions);
		try {
			is.close();
			sampledIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	final class ItemHolder {
		ImageView imageView;
	}

	public final void setCenterCrop(boolean centerCrop) {
		this.centerCrop = centerCrop;
	}

}
