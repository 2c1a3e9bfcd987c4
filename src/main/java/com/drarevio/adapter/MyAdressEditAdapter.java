/*
 * Shows saved addresses in edit mode as rows of contact, phone, full address and a default tag. It
 * binds the caller's list by position and reuses rows through a ViewHolder kept in the view's tag.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.AdressListItem;

import java.util.List;

/**
 * 地址列表（编辑状态）。The row has no clickable child, so a tap (edit) and a long press (delete)
 * reach MyAdressActivity's list listeners.
 */
public class MyAdressEditAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AdressListItem> list;

	public MyAdressEditAdapter(Context context, List<AdressListItem> list) {
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.my_adress_item_edit, null);
			holder = new ViewHolder();
			holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
			holder.itemnum = (TextView) convertView.findViewById(R.id.itemnum);
			holder.itemadress = (TextView) convertView.findViewById(R.id.itemadress);
			holder.isdefault = (TextView) convertView.findViewById(R.id.isdefault);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdressListItem item = list.get(position);
		holder.itemname.setText(item.contact);
		holder.itemnum.setText(item.phone);
		// Joins the parts as province-city-district, then three spaces, then the street detail.
		// For example, "P", "C", "D" and "X" give "P-C-D   X". A null part prints as "null".
		holder.itemadress.setText(item.province_name + "-" + item.city_name + "-"
				+ item.district_name + "   " + item.address);
		// Only an isDefault of "1" shows the tag; any other value, or null, hides it. Both cases
		// are set, so a recycled row never keeps a stale tag.
		holder.isdefault.setVisibility("1".equals(item.isDefault) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		TextView itemname, itemnum, itemadress, isdefault;
	}
}
