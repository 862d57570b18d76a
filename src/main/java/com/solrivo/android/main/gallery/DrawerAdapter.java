/*
 * RecyclerView adapter for a drawer list that mixes DrawerItem entries with other objects, which
 * are shown as dividers. getItemViewType maps DrawerItem to type 1 and anything else to 0,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the text, tag and
 * white-tinted icon of item rows.
 */
package com.solrivo.android.main.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwplion.R;
import com.solrivo.android.main.model.DrawerItem;

import java.util.List;

public final class DrawerAdapter extends RecyclerView.Adapter {

	/**
	 * Static, so each new adapter replaces it and every instance tints with the last constructor's
	 * context.
	 */
	public static Context context;
	List<Object> items;


	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		DrawerViewHolder viewHolder = (DrawerViewHolder) holder;
		// For a divider row the DrawerItem cast throws and the catch swallows it, leaving the
		// divider view as inflated.
		try {
			DrawerItem drawerItem = (DrawerItem) items.get(position);
			viewHolder.description.setText(drawerItem.getDescription());
			viewHolder.itemView.setTag(drawerItem.getTag());
			viewHolder.icon.setImageResource(drawerItem.getIconResId());
			viewHolder.icon.setColorFilter(context.getResources().getColor(R.color.white));
		} catch (Exception ignored) {
			// ignored
		}
	}


	public DrawerAdapter(Context context, List<Object> items) {
		DrawerAdapter.context = context;
		this.items = items;
	}


	@Override
	public final int getItemViewType(int position) {
		if (this.items.get(position) instanceof DrawerItem)
			return 1;
		return 0;
	}


	@Override
	public final int getItemCount() {
		// A null list shows an empty drawer, and getItemViewType is only asked about positions
		// below this count.
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View layout = null;
		switch (viewType) {
		case 0:
			layout = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.drawer_items_divider, parent, false);
			break;
		case 1:
			layout = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.drawer_item, parent, false);
			break;
		default:
			break;
		}
		// getItemViewType yields only 0 or 1, so the default branch is not reached for this
		// adapter's own rows.
		return new DrawerViewHolder(layout);
	}

	public static final class DrawerViewHolder extends RecyclerView.ViewHolder {

		TextView description;
		ImageView icon;

		public DrawerViewHolder(View itemView) {
			super(itemView);
			// Both lookups run for either layout; if a layout lacks these ids, the fields stay
			// null.
			description = (TextView) itemView.findViewById(R.id.description);
			icon = (ImageView) itemView.findViewById(R.id.icon_view);
		}
	}
}
