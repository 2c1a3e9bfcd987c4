/*
 * Binds experience-shop products to list rows showing a name, a struck-through wholesale price,
 * the current price, a batch number and a product image fetched from its URL. The list comes from
 * setExperienceList and is read directly by the count, item and view methods, so it has to be set
 * before the adapter is attached to a list.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.graphics.Paint;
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

/**采购现场adapter*/
public class ProcurementFieldAdapter extends BaseAdapter {

	private Context ac;
	private LayoutInflater inflater;
	private List<ExperienceShopEntity> experienceList;
	@SuppressWarnings("unused")
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	private Context myContext;
	
	public ProcurementFieldAdapter(Context ac,SlidingDeleteSlideView.OnSlideListener onSlideListener){
		this.ac=ac;
		inflater = LayoutInflater.from(ac);
		this.onSlideListener = onSlideListener;
		this.myContext = ac;
	}
	
	public List<ExperienceShopEntity> getExperienceList() {
		return experienceList;
	}

	public void setExperienceList(List<ExperienceShopEntity> experienceList) {
		this.experienceList = experienceList;
	}

	@Override
	public int getCount() {
		// Throws when no list has been set; an empty list gives no rows.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (null == view) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.procure_field_item, null);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Views are looked up on every bind, so the holder only carries the references and saves
		// no lookups.
		holder.product_name = (TextView) view.findViewById(R.id.product_name);
		holder.original_price = (TextView) view.findViewById(R.id.original_price);
		holder.present_price = (TextView) view.findViewById(R.id.present_price);
		holder.batch_number = (TextView) view.findViewById(R.id.batch_number);
		holder.product_image = (ImageView) view.findViewById(R.id.product_image);
		ExperienceShopEntity experienceShopEntity = experienceList.get(position);
		// setFlags replaces the paint's flags with the strike-through flag alone, which draws a
		// line through the wholesale price.
		holder.original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.product_name.setText(experienceShopEntity.getProduct_name());
		// The wholesale price gets its label and a yuan sign in front, e.g. a price of 12.5 shows
		// as 批发价：￥12.5.
		holder.original_price.setText("批发价："+"￥"+experienceShopEntity.getOriginal_price());
		holder.present_price.setText("￥"+experienceShopEntity.getPresent_price());
		holder.batch_number.setText(experienceShopEntity.getBatch_number());
		// A loader is obtained on every bind and fetches the image at the entity's URL into the
		// row's image view.
		FinalBitmap fb = FinalBitmap.create(myContext);
		fb.display(holder.product_image, experienceShopEntity.getUrl());
		return view;
	}

	private static class ViewHolder {
		private TextView product_name;
		private ImageView product_image;
		private TextView original_price;//原始价格
		private TextView present_price;//现在的价格
		private TextView batch_number;
	}
}
