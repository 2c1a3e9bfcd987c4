/*
 * Shows search results as rows of picture, title, price, minimum order, address and distance. It
 * shows the caller's list as given. getView reuses rows through a ViewHolder kept in the view's
 * tag and hands each picture URL to a FinalBitmap made once per adapter.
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
import com.drarevio.data.GskApplication;
import com.drarevio.entity.SearchListItem;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 搜索结果适配器：图片、标题、价格、起批量、地址、距离。
 */
public class HomeSearchListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SearchListItem> list;
	private FinalBitmap fb;

	public HomeSearchListAdapter(Context context, List<SearchListItem> list,
			GskApplication mApplication) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		// One FinalBitmap serves all rows, so every picture goes through the same loader.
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
			convertView = inflater.inflate(R.layout.home_search_list_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.itemtitle = (TextView) convertView.findViewById(R.id.itemtitle);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.order = (TextView) convertView.findViewById(R.id.order);
			holder.item_adress = (TextView) convertView.findViewById(R.id.item_adress);
			holder.distance_text = (TextView) convertView.findViewById(R.id.distance_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchListItem item = list.get(position);
		holder.itemtitle.setText(item.brandTitle);
		// Fields are set for every row, so a recycled view shows nothing from its last item. For a
		// brandPrice of "12.5" the price reads "￥12.5".
		holder.tv_price.setText("￥" + item.brandPrice);
		// For order "10" and unit "箱" this reads "10箱起批".
		holder.order.setText(item.order + item.unit + "起批");
		holder.item_adress.setText(item.brandAdd);
		holder.distance_text.setText(item.distance);
		// The picture is requested on every bind, so a recycled ImageView is pointed at the new
		// row's URL.
		fb.display(holder.pic, item.imageUrl);
		return convertView;
	}

	private static class ViewHolder {
		ImageView pic;
		TextView itemtitle, tv_price, order, item_adress, distance_text;
	}
}
