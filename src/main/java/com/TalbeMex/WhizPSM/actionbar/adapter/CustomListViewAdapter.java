/*
 * Binds ListRowItem objects to rows of a list. The layout and the two view ids are passed in, so
 * the same adapter serves any row layout that has an image view and a text view.
 */
package com.TalbeMex.WhizPSM.actionbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalbeMex.WhizPSM.actionbar.model.ListRowItem;

import java.util.List;

/**
 * Icon-and-title list of QCPFragment: each row is the given layout, with the item's image in the
 * iconId view and its title in the titleId view.
 */
public class CustomListViewAdapter extends ArrayAdapter<ListRowItem> {

	private final int layoutId;
	private final int iconId;
	private final int titleId;

	public CustomListViewAdapter(Context context, int layoutId, List<ListRowItem> items, int iconId,
			int titleId) {
		super(context, layoutId, items);
		this.layoutId = layoutId;
		this.iconId = iconId;
		this.titleId = titleId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its image and text are overwritten below.
		View row = convertView;
		if (row == null) {
			// The parent is passed so the row takes its layout parameters from the list. false
			// leaves attaching the row to the ListView.
			row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		}
		ListRowItem item = getItem(position);
		((ImageView) row.findViewById(iconId)).setImageResource(item.getImageId());
		((TextView) row.findViewById(titleId)).setText(item.getTitle());
		return row;
	}
}
