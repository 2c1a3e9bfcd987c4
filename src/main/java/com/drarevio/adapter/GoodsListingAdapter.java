/*
 * Binds OrderItemEntity items to goods_listing_item rows, showing a title, the quantity after 数量*,
 * a ￥ price and an image from FinalBitmap. The list comes from setGoodListData and must be set
 * before the view calls getCount, which calls size() on it directly.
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
import com.drarevio.entity.OrderItemEntity;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class GoodsListingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ac;
	private List<OrderItemEntity> goodListData;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;

	public GoodsListingAdapter(Context ac, SlidingDeleteSlideView.OnSlideListener onSlideListener) {
		super();
		this.ac = ac;
		inflater = LayoutInflater.from(ac);

		this.onSlideListener = onSlideListener;

	}

	public List<OrderItemEntity> getGoodListData() {
		return goodListData;
	}

	/**
	 * Keeps the caller's list by reference and does not notify, so notifyDataSetChanged has to
	 * follow for new data to show.
	 */
	public void setGoodListData(List<OrderItemEntity> goodListData) {
		this.goodListData = goodListData;
	}

	@Override
	public int getCount() {

		return goodListData.size();
	}

	@Override
	public Object getItem(int position) {

		return goodListData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row gets an empty holder stored in its tag. The view lookups below run for new and
		// recycled rows alike.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goods_listing_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.goods_title_text = (TextView) convertView
				.findViewById(R.id.goods_title_text);
		holder.goods_number_text = (TextView) convertView
				.findViewById(R.id.goods_number_text);
		holder.goods_price_text = (TextView) convertView
				.findViewById(R.id.goods_price_text);
		holder.goods_imageView = (ImageView) convertView
				.findViewById(R.id.goods_imageView);
		
		OrderItemEntity goodEntity = goodListData.get(position);
		holder.goods_title_text.setText(goodEntity.getBrandTitle());
		// A quantity of 3 shows as 数量*3, and a price of 9.9 shows as ￥9.9.
		holder.goods_number_text.setText("数量*"+goodEntity.getBrandNum());
		holder.goods_price_text.setText("￥"+goodEntity.getBrandPrice());
		// Loads the item's brandUrl into the row's image view through a FinalBitmap created for
		// this bind.
		FinalBitmap fb = FinalBitmap.create(ac);
		fb.display(holder.goods_imageView, goodEntity.getBrandUrl());

		return convertView;
	}

	private static class ViewHolder {

		private TextView goods_title_text;
		private TextView goods_number_text;
		private TextView goods_price_text;
		private ImageView goods_imageView;
	}
}
