/*
 * Binds ExperienceShopEntity items to experience_shop_item rows, showing a discount badge, the
 * product name, a ￥ price, a count text and an image loaded with FinalBitmap. The list comes from
 * setExperienceList, which has to run before the list view asks for its count, because getCount
 * calls size() on the list directly.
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
import com.drarevio.entity.ExperienceShopEntity;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ExperienceShopAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ac;
	private List<ExperienceShopEntity> experienceList;
	private Context myContext;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;

	public ExperienceShopAdapter(Context ac, SlidingDeleteSlideView.OnSlideListener onSlideListener) {
		super();
		this.ac = ac;
		inflater = LayoutInflater.from(ac);
		this.onSlideListener = onSlideListener;
		this.myContext = ac;
	}

	public List<ExperienceShopEntity> getExperienceList() {
		return experienceList;
	}

	/**
	 * Keeps the caller's list by reference without calling notifyDataSetChanged, so the caller
	 * must notify after setting or changing it.
	 */
	public void setExperienceList(List<ExperienceShopEntity> experienceList) {
		this.experienceList = experienceList;
	}

	@Override
	public int getCount() {

		return experienceList.size();
	}

	@Override
	public Object getItem(int position) {

		return experienceList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.experience_shop_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// On every call, for new and recycled rows alike, the views are looked up from convertView
		// and stored in the holder kept in its tag.
		holder.discount_text = (TextView) convertView
				.findViewById(R.id.discount_text);
		holder.product_name = (TextView) convertView
				.findViewById(R.id.product_name);
		holder.present_price = (TextView) convertView
				.findViewById(R.id.present_price);
		holder.batch_number = (TextView) convertView
				.findViewById(R.id.batch_number);
		holder.product_image = (ImageView) convertView
				.findViewById(R.id.product_image);
		holder.fb_num = (TextView) convertView.findViewById(R.id.fb_num);

		ExperienceShopEntity experienceShopEntity = experienceList
				.get(position);

		// The badge shows only for a discount that is non-null, non-empty and not "0". For
		// example, "8.5" shows it, while "0" or "" sets it to GONE so it takes no space. Both
		// branches set the visibility, so a recycled row does not keep the previous item's badge.
		if ((experienceShopEntity.getDiscount() != null)
				&& !("".equals(experienceShopEntity.getDiscount()))
				&& (!experienceShopEntity.getDiscount().equals("0"))) {
			holder.discount_text.setVisibility(View.VISIBLE);
			holder.discount_text.setText(experienceShopEntity.getDiscount());
		} else {
			holder.discount_text.setVisibility(View.GONE);
		}
		holder.product_name.setText(experienceShopEntity.getProduct_name());
		// The batch_number view shows the original price with a ￥ prefix, and fb_num shows the
		// batch number.
		holder.batch_number.setText("￥"
				+ experienceShopEntity.getOriginal_price());
		holder.fb_num.setText(experienceShopEntity.getBatch_number());
		// A FinalBitmap is created on each bind and loads the entity's url into the product image.
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.display(holder.product_image, experienceShopEntity.getUrl());

		return convertView;
	}

	private static class ViewHolder {

		private TextView discount_text;
		private TextView product_name;
		private TextView present_price;
		private TextView batch_number;
		private ImageView product_image;
		private TextView fb_num;
	}
}
