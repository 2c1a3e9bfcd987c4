/*
 * Feeds a list of industry rows, each a map holding an image resource id, a name and a selected
 * flag, into an Android list view. Callers fill or replace the backing list, and getView inflates
 * or reuses a row, then shows a check mark only on rows whose flag parses to 1.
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
import com.drarevio.view.CircularImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行业类型
 */
public class IndustryAdater extends BaseAdapter{
	
	private Context myContext;
	/**
	 * Each map must hold the keys title_image, industryName and selected; getView calls toString
	 * on each value, so a missing key throws NullPointerException.
	 */
	private List<Map<String, Object>> listData;
	private LayoutInflater inflater;
	public IndustryAdater(Context context) {
		myContext = context;
		inflater = LayoutInflater.from(context);
		listData = new ArrayList<Map<String, Object>>();
	}
	
	public List<Map<String, Object>> getlistData() {
		return listData;
	}
	public void setlistData(List<Map<String, Object>> listData) {
		// Replaces the list by reference; the list view only redraws after notifyDataSetChanged is
		// called on this adapter.
		this.listData = listData;
	}
	@Override
	public int getCount() {
		return listData.size();
	}
	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = inflater.inflate(R.layout.industry_item, null);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}		
		holder.number_image = (CircularImage)convertView.findViewById(R.id.number_image);
		holder.check_image = (ImageView)convertView.findViewById(R.id.check_image);
		holder.industry_name = (TextView)convertView.findViewById(R.id.industry_name);
		
		Map<String,Object> map = listData.get(position);
		// title_image must hold a drawable resource id as text, such as the string form of an
		// R.drawable int; a non-numeric value throws NumberFormatException.
		holder.number_image.setBackgroundResource(Integer.parseInt(map.get("title_image").toString()));
		holder.industry_name.setText(map.get("industryName").toString());
		// Both visibility branches are set because a reused row may still show the check mark of
		// the row it displayed before.
		if (Integer.parseInt(map.get("selected").toString())== 1) {
			holder.check_image.setVisibility(View.VISIBLE);
		}else
		{
			holder.check_image.setVisibility(View.GONE);
		}
	return convertView;
	}
	
	private static class ViewHolder{
		private CircularImage number_image;
		private ImageView check_image;
		private TextView industry_name;
		
	}
}
