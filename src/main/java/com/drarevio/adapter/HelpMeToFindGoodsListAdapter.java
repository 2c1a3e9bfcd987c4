/*
 * Shows the records as rows of brand, time, count, unit and requirement. getView inflates a row
 * only when no recycled view is given. It caches the row's five text views in a ViewHolder stored
 * as the view's tag.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.FindGoodsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮我找货 记录列表。The list starts empty until setList is called; the caller notifies.
 */
public class HelpMeToFindGoodsListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<FindGoodsItem> list = new ArrayList<FindGoodsItem>();

	public HelpMeToFindGoodsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<FindGoodsItem> list) {
		// Keeps the reference, so the caller's later changes show after its next notify. The list
		// must not be null, since getCount reads its size.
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
		// The id is just the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.helpmetofindgoodslist_item, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
			holder.itemTime = (TextView) convertView.findViewById(R.id.itemTime);
			holder.itemCount = (TextView) convertView.findViewById(R.id.itemCount);
			holder.itemUnit = (TextView) convertView.findViewById(R.id.itemUnit);
			holder.itemRequirement = (TextView) convertView.findViewById(R.id.itemRequirement);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All five fields are set for every row, so a recycled view shows nothing from its
		// previous item.
		FindGoodsItem item = list.get(position);
		holder.itemName.setText(item.getBrandName());
		holder.itemTime.setText(item.getTime());
		holder.itemCount.setText(item.getCount());
		holder.itemUnit.setText(item.getUnit());
		holder.itemRequirement.setText(item.getRequirement());
		return convertView;
	}

	private static class ViewHolder {
		TextView itemName, itemTime, itemCount, itemUnit, itemRequirement;
	}
}
