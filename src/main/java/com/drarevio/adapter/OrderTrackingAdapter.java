/*
 * Binds a list of tracking entries to list rows, each showing an entry's time and its context text
 * in a recycled layout. The list comes from setTrackingListData and is read directly by the count,
 * item and view methods, so it has to be set before the adapter is attached to a list.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.TrackingEntity;
import com.drarevio.view.xlistview.SlidingDeleteSlideView;

import java.util.List;

/** 订单物流适配器*/
public class OrderTrackingAdapter extends BaseAdapter {

	private Context ac;
	private LayoutInflater inflater;
	private List<TrackingEntity> trackingListData;
	@SuppressWarnings("unused")
	private SlidingDeleteSlideView.OnSlideListener onSlideListener;
	
	public OrderTrackingAdapter(Context ac,SlidingDeleteSlideView.OnSlideListener onSlideListener){
		this.ac=ac;
		inflater = LayoutInflater.from(ac);
		this.onSlideListener = onSlideListener;
	}
	
	public List<TrackingEntity> getTrackingListData() {
		return trackingListData;
	}

	public void setTrackingListData(List<TrackingEntity> trackingListData) {
		this.trackingListData = trackingListData;
	}

	@Override
	public int getCount() {
		// Throws when no list has been set yet; an empty list gives no rows.
		return trackingListData.size();
	}

	@Override
	public Object getItem(int position) {
		return trackingListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row gets a fresh holder stored as the view's tag, and a recycled row takes its
		// holder back from that tag.
		if (null == view) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.ordert_tracking_item, null);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The text views are looked up again on every bind, so the holder only carries the
		// references and saves no lookups.
		holder.time_text = (TextView) view.findViewById(R.id.time_text);
		holder.arrive_text = (TextView) view.findViewById(R.id.arrive_text);
		TrackingEntity trackingEntity = trackingListData.get(position);
		holder.time_text.setText(trackingEntity.getFtime());
		holder.arrive_text.setText(trackingEntity.getContext());
		return view;
	}

	private static class ViewHolder {
		private TextView time_text;
		private TextView arrive_text;
	}
}
