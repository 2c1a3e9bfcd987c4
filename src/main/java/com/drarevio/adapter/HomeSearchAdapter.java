/*
 * Lists saved search keys as one-line rows. It holds the screen's own list, so the screen adds or
 * clears keys there and then notifies. getView reuses rows through a ViewHolder kept in the view's
 * tag.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;

import java.util.List;

/**
 * 搜索历史适配器。Shows the caller's list of keys as it is (the screen fills it newest first).
 */
public class HomeSearchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> list;

	public HomeSearchAdapter(Context context, List<String> list) {
		inflater = LayoutInflater.from(context);
		// Not copied: the list must not be null, and the adapter sees every later change the
		// screen makes.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_search_item, null);
			holder = new ViewHolder();
			holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Overwritten on each call, so recycled rows show the right key.
		holder.itemname.setText(list.get(position));
		return convertView;
	}

	private static class ViewHolder {
		TextView itemname;
	}
}
