/*
 * Lists every image in the device MediaStore, newest modification first, in a grid where the user
 * picks pictures to add. startLoading runs MediaLoadTask, which attaches this adapter to the grid,
 * appends a GalleryItem for each row on a background thread, refreshes every four items, and
 * finally runs refreshSelection to mark paths PictureManager already holds. getView shows a cached
 * thumbnail or starts a per-position loader thread, and picks a selected or unselected background
 * from each item's state.
 */
package com.solrivo.android.main.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.model.GalleryItem;
import com.solrivo.android.main.utility.Preferences;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GalleryAdderAdapter extends BaseAdapter {

	private Context context;

	private GridView gridView;

	private LayoutInflater inflater;

	private List<GalleryItem> items;

	// decoded thumbnails, keyed by "image" + position
	private Map<String, SoftReference<Bitmap>> bitmapCache;

	private int thumbSize;
	private boolean centerCrop;

	private Handler handler;

	// positions whose thumbnail is currently being loaded
	private HashMap<String, Boolean> loadingKeys;

	public GalleryAdderAdapter(Context context, GridView gridView, Handler handler) {
		this.context = context;
		this.gridView = gridView;

		items = Collections.synchronizedList(new ArrayList<GalleryItem>());
		inflater = LayoutInflater.from(this.context);
		// Four columns across the stored short display side minus 4; a 1080-wide side gives 1080 /
		// 4 - 4 = 266, and the 700 default gives 171.
		thumbSize = Preferences.getPreference(context, "8",
				700) / 4 - 4;
		bitmapCache = new HashMap<>();
		bitmapCache = Collections.synchronizedMap(bitmapCache);
		this.handler = handler;
		loadingKeys = new HashMap<>();
		Collections.synchronizedMap(loadingKeys);
		// Preference "A" defaults to true and decides the scale type that getView applies on every
		// bind.
		centerCrop = Preferences.getPreference(this.context, "A", true);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// No stable ids: every position reports -1.
		return -1;
	}


	// marks unchecked items in the range as selected (1) if already added, else as not added (-1)
	public final void refreshSelection(int start, int end) {
		// The end is inclusive, so (0, 50) visits 51 items; an index past the list end ends the
		// loop through IndexOutOfBoundsException.
		for (int i = start; i < end + 1; i++) {
			GalleryItem item = null;
			try {
				item = items.get(i);
			} catch (IndexOutOfBoundsException e1) {
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only state 0 items are resolved, so an item already marked 1 or -1 keeps its mark on
			// later calls.
			if (item.getState() == 0) {
				if(PictureManager.getInstance().containsPath(item.getPath())){
					item.setState(1);
				} else {
					item.setState(-1);
				}
			}
		}
		// Redraws the grid so the new backgrounds appear.
		notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_adder_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(thumbSize,
					thumbSize));

			holder = new ItemHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.tv);
			// Overwritten at the end of every bind by the centerCrop choice.
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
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
			// The cache holds soft references that the collector may clear, so a null bitmap here
			// means reloading.
			Bitmap bitmap = reference.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				holder.imageView.setImageBitmap(bitmap);
			} else {
				loadImageAsync(position, holder.imageView);
			}

		} else {
			loadImageAsync(position, holder.imageView);
		}

		// Only state 1 gets the selected background; states 0 and -1 both look unselected.
		if (items.get(position).getState() == 1) {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.gallery_image_selected));
		} else {
			convertView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.gallery_image_unselected));
		}

		if (centerCrop) {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		return convertView;
	}

	final class ItemHolder {
		ImageView imageView;
	}
	
	public final void setCenterCrop(boolean centerCrop) {
		this.centerCrop = centerCrop;
	}

	// starts loading the thumbnail on a new thread unless it is already loading
	private void loadImageAsync(int position, ImageView imageView) {
		// Checking and inserting under one lock keeps two binds of the same position from both
		// starting a thread.
		synchronized (loadingKeys) {
			if (loadingKeys.containsKey(String.valueOf(position))) {
				return;
			} else {
				loadingKeys.put(String.valueOf(position), true);
			}
		}
		new Thread(new ImageLoadTask(imageView, position)).start();
	}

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
				// Any exception removes the key, so a later getView for this position can try
				// again.
				bitmap = decodeSampledBitmap(position, thumbSize);
			} catch (Exception e) {
				e.printStackTrace();
				synchronized (loadingKeys) {
					loadingKeys.remove(position + "");
				}
				return;
			}
			SoftReference<Bitmap> reference = new SoftReference<>(
					bitmap);
			// A null result is cached as well; getView then reads a null bitmap and starts another
			// load.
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
							// The key is cleared only once the result reaches the UI thread, so
							// binds in between start no duplicate load.
							loadingKeys.remove(position + "");
						}
					}
				});
			} else {
				// Clears the key for a null or recycled bitmap, so the position can be loaded
				// again.
				synchronized (loadingKeys) {
					loadingKeys.remove(position + "");
				}
			}
		}
	}

	/**
	 * AsyncTask.execute runs onPreExecute on the calling thread, which here sets the grid's
	 * adapter, so call this from the UI thread.
	 */
	public final void startLoading() {
		new MediaLoadTask().execute();
	}
	
	// reads the picture size first, then decodes it downsampled to about targetWidth wide
	private Bitmap decodeSampledBitmap(int position, int targetWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is;
		try {
			is = new BufferedInputStream(new FileInputStream(items.get(
					position).getPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is = null;
		}
		if (is == null)
			return null;
		// Bounds-only pass: fills outWidth without pixels but consumes the stream, hence a second
		// stream for the real decode.
		BitmapFactory.decodeStream(is, null, options);

		BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
		// A 4000-wide picture with target 266 gives round(15.04) = 15, which the decoder rounds
		// down to a power of two, 8, for 500 pixels wide; values of 1 or less decode at full size.
		sampledOptions.inSampleSize = Math
				.round((float) options.outWidth / targetWidth);
		sampledOptions.inPurgeable = true;

		InputStream sampledIs;
		try {
			sampledIs = new BufferedInputStream(new FileInputStream(items.get(
					position).getPath()));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			sampledIs = null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(sampledIs, null, sampledOptions);
		try {
			is.close();
			sampledIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private final class MediaLoadTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Attaching the adapter first lets the grid show items while they are still being
			// appended.
			gridView.setAdapter(GalleryAdderAdapter.this);

		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread for each publishProgress call from doInBackground.
			GalleryAdderAdapter.this.notifyDataSetChanged();

		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Marks only the first 51 positions; later items stay at state 0 until
			// refreshSelection is called for their range.
			refreshSelection(0, 50);
		}

		@Override
		protected Object doInBackground(Object... params) {
			long start = System.currentTimeMillis();
			String queryProjection[] = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA };
			// Only the id and file path columns are read, sorted by modification date descending.
			Cursor allImagesCursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					queryProjection, null, null, MediaStore.Images.Media.DATE_MODIFIED
					+ " desc");
			if (allImagesCursor != null) {
				if (allImagesCursor.moveToFirst()) {
					int num = 0;
					String path;
					do {
						// The DATA column gives the file path that decodeSampledBitmap later opens
						// with a FileInputStream.
						path = allImagesCursor.getString(allImagesCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						GalleryItem item = new GalleryItem(path);
						// Items are appended on the background thread while the UI thread may read
						// the list during progress refreshes, hence the synchronized list.
						items.add(item);
						// Refresh comes at 4, 8, 12 and so on; with 10 images the last two appear
						// through refreshSelection's notifyDataSetChanged in onPostExecute.
						num += 1;

						// refresh the grid every four pictures
						if (num % 4 == 0)
							this.publishProgress();
					} while (allImagesCursor.moveToNext());
				}
				// Logs the query and list-building time in milliseconds.
				Log.i("taken", "checklog:" + (System.currentTimeMillis() - start));
				// The cursor is closed only when the query returned one; a null cursor leaves the
				// list empty.
				allImagesCursor.close();
			}
			return null;
		}
	}
}
