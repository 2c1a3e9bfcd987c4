/*
 * Shows messages as rows of title, time and body, read from the MessageListItem at each position.
 * getView inflates a row only when no recycled view is given, and keeps its three text views in a
 * ViewHolder tagged on the row.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.MessageListItem;

import java.util.List;

/**
 * 消息列表适配器。Keeps the screen's list, which the screen fills and then notifies.
 */
public class MessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MessageListItem> list;

	public MessageListAdapter(Context context, List<MessageListItem> list) {
		inflater = LayoutInflater.from(context);
		// The list must not be null, since getCount reads its size at every layout.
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
		// Positions serve as ids, so an id does not follow a message when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_item, null);
			holder = new ViewHolder();
			holder.message_title = (TextView) convertView.findViewById(R.id.message_title);
			holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
			holder.message_body = (TextView) convertView.findViewById(R.id.message_body);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are rewritten on every bind, so a recycled row keeps nothing from its
		// previous message.
		MessageListItem item = list.get(position);
		holder.message_title.setText(item.newsTitle);
		holder.message_time.setText(item.newsTime);
		holder.message_body.setText(item.newsContent);
		return convertView;
	}

	private static class ViewHolder {
		TextView message_title, message_time, message_body;
	}
}
