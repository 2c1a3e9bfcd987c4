/*
 * Shows procurement specials as rows of picture, name, seller count, area and time, with a status
 * badge. The list is the caller's and is bound by position. getView reuses rows through a
 * ViewHolder kept in the view's tag, and one FinalBitmap, created with the adapter, loads every
 * row's picture.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.ProcurementListItem;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 活动专场列表适配器。specialType "1" is an open special (进行中), anything else has ended.
 */
public class ProcurementOfSpecialAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<ProcurementListItem> list;
	private FinalBitmap fb;

	public ProcurementOfSpecialAdapter(Context context, List<ProcurementListItem> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		fb = FinalBitmap.create(context);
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
			convertView = inflater.inflate(R.layout.rocurementofspecial_item, null);
			holder = new ViewHolder();
			holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.typelay = (LinearLayout) convertView.findViewById(R.id.typelay);
			holder.typetext = (TextView) convertView.findViewById(R.id.typetext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProcurementListItem item = list.get(position);
		holder.item_title.setText(item.specialName);
		// sellerNum, area and specialTime are shown as given, with no label or unit added.
		holder.count.setText(item.sellerNum);
		holder.address.setText(item.area);
		holder.time.setText(item.specialTime);
		// Both branches set the badge's background and text, so a recycled row that showed an open
		// special never keeps that badge when it shows an ended one, or the other way round. A
		// null specialType counts as ended.
		if ("1".equals(item.specialType)) {
			holder.typelay.setBackgroundResource(R.drawable.cgzc_jxz_bq);
			holder.typetext.setText("进行中");
		} else {
			holder.typelay.setBackgroundResource(R.drawable.cgzc_yjs_bq);
			holder.typetext.setText("已结束");
		}
		// Requested on every bind, so the recycled ImageView is pointed at this row's specialUrl.
		fb.display(holder.item_img, item.specialUrl);
		return convertView;
	}

	private static class ViewHolder {
		ImageView item_img;
		TextView item_title, count, address, time, typetext;
		LinearLayout typelay;
	}
}
