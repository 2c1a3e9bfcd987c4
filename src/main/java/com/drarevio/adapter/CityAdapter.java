/*
 * Lists region names for provinces, cities and districts alike, one text row per ProvinceEntity.
 * The caller swaps in a new list with setCityList and then notifies. getView reuses rows through a
 * ViewHolder kept in the view's tag.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表适配器（省、市、区县共用）
 */
public class CityAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty so that getCount returns 0 before the first setCityList.
	 */
	private List<ProvinceEntity> cityList = new ArrayList<ProvinceEntity>();

	public CityAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list; the caller notifies.
	 */
	public void setCityList(List<ProvinceEntity> cityList) {
		this.cityList = cityList;
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_item, null);
			holder = new ViewHolder();
			holder.cityTxt = (TextView) convertView.findViewById(R.id.cityTxt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every call, so a recycled row never keeps the previous region's name.
		holder.cityTxt.setText(cityList.get(position).getName());
		return convertView;
	}

	private static class ViewHolder {
		TextView cityTxt;
	}
}
