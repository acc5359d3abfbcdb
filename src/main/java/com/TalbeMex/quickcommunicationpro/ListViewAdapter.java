/*
 * Binds the meeting maps to plain one-line rows. A row the list passes back is reused. The row
 * whose index equals the static selectedPosition is coloured.
 */
package com.TalbeMex.quickcommunicationpro;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalbeMex.locationtracker.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The meeting list of OrderIdEntryActivity: one row "(Time) Name" per meeting (the KEY_NAME value),
 * and the row picked (OrderIdEntryActivity.selectedPosition) marked.
 */
public class ListViewAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;

	public ListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		// Only a null convertView is inflated. Every row comes from simple_list_item_1, whose root
		// is a single TextView, which is what the cast above relies on.
		if (row == null) {
			row = (TextView) activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		row.setText(data.get(position).get(OrderIdEntryActivity.KEY_NAME));
		// The background is set on every call, not only when marked, because a reused row may
		// still carry the mark of another position. A change to selectedPosition shows only once
		// the list calls getView again.
		row.setBackgroundResource(position == OrderIdEntryActivity.selectedPosition ? R.color.row_marked
				: android.R.color.transparent);
		return row;
	}
}
