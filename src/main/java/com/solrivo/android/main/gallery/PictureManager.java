package com.solrivo.android.main.gallery;

import android.content.Context;

import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.PictureItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureManager {

	private static volatile PictureManager instance;
	// Loader threads remove missing pictures while the UI thread reads, hence a synchronized list.
	private List<PictureItem> pictures;


	private PictureManager() {
		if (pictures == null) pictures = Collections.synchronizedList(new ArrayList<PictureItem>());
	}


	/**
	 * Double-checked lazy singleton (volatile, so it is seen whole); the list is shared by every
	 * caller.
	 */
	public static PictureManager getInstance() {
		if (instance == null) {
			synchronized (PictureManager.class) {
				if (instance == null) {
					instance = new PictureManager();
				}
			}
		}
		return instance;
	}

	public final void addPicture(PictureItem pic){
		pictures.add(pic);
	}

	public final void removePicture(PictureItem pic){
		pictures.remove(pic);
	}

	public final void removePictureAt(int index){
		pictures.remove(index);
	}

	public final int getCount() {
		if(pictures == null) return 0;
		return pictures.size();
	}

	public final PictureItem getPicture(int index) {
		return pictures.get(index);
	}

	public final long getPictureId(int index) {
		return pictures.get(index).getId();
	}

	public final int getPictureType(int index) {
		return pictures.get(index).getState();
	}

	public final void setPictureState(int index, int state) {
		pictures.get(index).setState(state);
	}

	public final void setAllPictureStates(int state) {
		int count = pictures.size();
		for (int i = 0; i < count; i++) {
			pictures.get(i).setState(state);
		}
	}

	private String getPicturePath(int index) {
		return pictures.get(index).getPath();
	}

	public final void clear() {
		if(pictures != null)
			pictures.clear();
	}

	// Opens the picture from the assets (storage type 0) or from a file;
	// a missing file is removed from the list and the database.
	public final InputStream openPictureStream(Context context, int index) {
		InputStream raw=null;
		int type;
		// The item is read once, as other threads may shift the list meanwhile.
		PictureItem item;
		try {
			// A bad index or missing item returns null instead of throwing.
			item = pictures.get(index);
			type = item.getStorageType();
		} catch(Exception e) {
			return null;
		}
		try {
			if (type == 0) {
				// Storage type 0 is an asset path; any other type is a file path.
				raw = context.getAssets().open(item.getPath());
			} else {
				File file = new File(item.getPath());
				raw = new BufferedInputStream(new FileInputStream(file));
			}
		} catch (FileNotFoundException e) {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			dbHelper.open();
			// A missing file drops the item from the list and its row from picture_tbl, so later
			// indices shift down by one and null is returned.
			long pictureId = item.getId();
			pictures.remove(item);
			dbHelper.delete("picture_tbl", "_id="
					+ pictureId,null);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return raw;
	}

	public final void shuffle(){
		if(pictures==null) return;
		Collections.shuffle(pictures);
	}
	
	public final boolean containsPath(String path){
		// Matches by PictureItem equality on an item built from the path alone.
		PictureItem pictureItem = new PictureItem(path);
		if(pictures==null) return false;
		else return pictures.contains(pictureItem);
	}
}
