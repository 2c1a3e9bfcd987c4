/*
 * Binds a list of BrandListItem to brand_list_item rows, showing a title, two prices, order and
 * unit text, and an image loaded through ImageLoader. The list starts empty, so getCount returns 0
 * until setList supplies data.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.common.util.ImageLoader;
import com.drarevio.entity.BrandListItem;

import java.util.ArrayList;
import java.util.List;

public class BrandlistAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 上下文
	private Context ctx;
	private ImageLoader imageLoader;
	/**
	 * Replaced as a whole by setList; the initial empty list keeps getCount and getView usable
	 * before any data arrives.
	 */
	private List<BrandListItem> list = new ArrayList<BrandListItem>();

	public BrandlistAdapter(Context ctx) {
		this.ctx = ctx;
		imageLoader = new ImageLoader(ctx);
		inflater = LayoutInflater.from(ctx);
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

		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in. Recycled rows carry their
		// ViewHolder in the tag, so the findViewById lookups in the holder constructor run once
		// per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.brand_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemtitle.setText(list.get(position).getBrandTitle());
		// Both prices get a ￥ prefix; a wholesale price of 12.5 shows as ￥12.5.
		holder.itemwholesalePrice.setText("￥"
				+ list.get(position).getWholesalePrice());
		holder.itemmarketPrice.setText("￥"
				+ list.get(position).getMarketPrice());
		holder.order.setText(list.get(position).getOrder());
		holder.unit.setText(list.get(position).getUnit());
		imageLoader.DisplayImage(list.get(position).getBrandUrl(),
				holder.itemimg);
		return convertView;
	}

	private static class ViewHolder {
		public TextView itemtitle, itemwholesalePrice, itemmarketPrice ,order,unit;
		public ImageView itemimg;

		ViewHolder(View view) {
			itemimg = (ImageView) view.findViewById(R.id.itemimg);
			itemtitle = (TextView) view.findViewById(R.id.itemtitle);
			itemwholesalePrice = (TextView) view
					.findViewById(R.id.itemwholesalePrice);
			itemmarketPrice = (TextView) view.findViewById(R.id.itemmarketPrice);
			order = (TextView) view.findViewById(R.id.order);
			unit=(TextView) view.findViewById(R.id.unit);
		}
	}

	/**
	 * Keeps the given list by reference and does not notify the view, so a caller must call
	 * notifyDataSetChanged for the change to show.
	 */
	public void setList(List<BrandListItem> list) {
		this.list = list;
	}

}
