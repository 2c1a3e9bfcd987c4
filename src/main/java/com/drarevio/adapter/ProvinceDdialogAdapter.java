/*
 * Lists provinces in a selection dialog, each row showing a name and a checked or unchecked mark
 * taken from the model's isRbChecked flag. Taps on the mark are forwarded as row clicks, so the
 * list's single item-click handler serves both the row and the mark.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.Province;

import java.util.List;

/**
 * 省层级适配器
 */
public class ProvinceDdialogAdapter extends BaseAdapter {

	private Context mContext;
	private List<Province> mDataList;
	private LayoutInflater mInflater;

	public ProvinceDdialogAdapter(Context context, List<Province> dataList) {
		mContext = context;
		mDataList = dataList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Province getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		Province model = getItem(position);
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.province_dialog_item, null,
					false);
			holder = new ViewHolder();
			holder.rb = (Button) view.findViewById(R.id.rb_select);
			holder.tv_provinceName = (TextView) view
					.findViewById(R.id.tv_provincename);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A tap on the mark is a tap on the row: the screen records the choice and moves the mark.
		// The listener is reset on each bind so it always captures the current position.
		holder.rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView list = (ListView) parent;
				// performItemClick counts header views in its position, so the header count is
				// added, e.g. row 2 under one header becomes position 3; the plain position goes
				// in as the id, matching getItemId.
				list.performItemClick(v, position + list.getHeaderViewsCount(), position);
			}
		});
		holder.tv_provinceName.setText(model.getName());
		// The mark's drawable follows the model flag, so changing the selection means updating the
		// models and redrawing the list.
		if (model.isRbChecked()) {
			holder.rb.setBackgroundResource(R.drawable.cgd_xz_icon);
		} else {
			holder.rb.setBackgroundResource(R.drawable.cgd_wxz_icon);
		}
		return view;
	}

	static class ViewHolder {
		private Button rb;
		private TextView tv_provinceName;
	}
}
