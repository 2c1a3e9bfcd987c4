/*
 * Binds AgencyEntity items to gps_successful_item rows, showing a name cut to 12 characters, a
 * distance, and a line with either a running activity and a marker image or the industry type.
 * setNearProductList replaces the list and calls notifyDataSetChanged, so the rows refresh at
 * once. It must run before getCount, which calls size() on the list directly.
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
import com.drarevio.entity.AgencyEntity;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

public class GpsSuccessfulAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context ac;
	private List<AgencyEntity> nearProductList;
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;

	/**
	 * 得到list集合
	 * 
	 * @return nearProductList集合
	 */
	public List<AgencyEntity> getNearProductList() {
		return nearProductList;
	}

	/**
	 * 设置list集合的值
	 * 
	 * @param nearProductList
	 *            list的值 更新适配器
	 */
	public void setNearProductList(List<AgencyEntity> nearProductList) {
		this.nearProductList = nearProductList;
		notifyDataSetChanged();
	}

	public GpsSuccessfulAdapter(Context ac, SlidingDeleteSlideView.OnSlideListener onSlideListener) {
		super();
		this.ac = ac;
		inflater = LayoutInflater.from(ac);
		this.onSlideListener = onSlideListener;

	}

	@Override
	public int getCount() {

		return nearProductList.size();
	}

	@Override
	public Object getItem(int position) {

		return nearProductList.get(position);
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
			convertView = inflater.inflate(R.layout.gps_successful_item, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.electricity_name = (TextView) convertView
				.findViewById(R.id.electricity_name);
		holder.distance_text = (TextView) convertView
				.findViewById(R.id.distance_text);
		holder.industry_name = (TextView) convertView
				.findViewById(R.id.industry_name);
		AgencyEntity agencyEntity = nearProductList.get(position);
		// A name longer than 12 characters keeps only its first 12, so a 15-character name loses
		// its last 3. A name of exactly 12 characters is shown whole.
		if (agencyEntity.getBaseName().length() > 12) {
			String name = agencyEntity.getBaseName().substring(0, 12);
			holder.electricity_name.setText(name);
		} else {
			holder.electricity_name.setText(agencyEntity.getBaseName());
		}
		holder.distance_text.setText(agencyEntity.getDistance());

		holder.mark_image = (ImageView) convertView
				.findViewById(R.id.mark_image);
		// Only an isActity value of 1 counts as a running activity. Both branches set the marker's
		// visibility and the industry text, so a recycled row never keeps the previous item's
		// state.
		if (agencyEntity.getIsActity() == 1) {
			holder.mark_image.setVisibility(View.VISIBLE);
			// An activity name over 10 characters keeps its first 10 after the 正在举行： prefix; a
			// 14-character name loses its last 4.
			if (agencyEntity.getAcName() != null
					&& agencyEntity.getAcName().length() > 10) {
				holder.industry_name.setText("正在举行："
						+ agencyEntity.getAcName().substring(0, 10));
			} else {
				holder.industry_name.setText("正在举行："
						+ agencyEntity.getAcName());
			}
		} else {
			holder.mark_image.setVisibility(View.GONE);
			// A row without an activity shows the industry type after the 重点行业： prefix.
			holder.industry_name.setText("重点行业：" + agencyEntity.getIndustryType());
		}

		return convertView;
	}

	private static class ViewHolder {

		private TextView electricity_name;
		private TextView distance_text;
		private TextView industry_name;
		private ImageView mark_image;
	}
}
