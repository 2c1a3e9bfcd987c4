/*
 * Feeds the share grid with five fixed platform cells, each an icon above a name. icons and names
 * are parallel arrays indexed by position. getCount takes its size from icons, and getItem returns
 * the name.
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

/**
 * 分享平台图标。The order must match SettingPopupWindow's positions: 0 Wechat, 1 WechatMoments,
 * 2 QQ, 3 QZone, 4 Renren.
 */
public class ImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Adding a platform means adding to both arrays at the same index; a names array shorter than
	 * icons would throw in getView.
	 */
	private int[] icons = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments,
			R.drawable.logo_qq, R.drawable.logo_qzone, R.drawable.logo_renren };
	private String[] names = { "微信", "朋友圈", "QQ", "QQ空间", "人人网" };

	public ImageAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_grid_item, null);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both the icon and the name are set on every bind, so a recycled view shows the right
		// platform.
		holder.iv_icon.setImageResource(icons[position]);
		holder.title.setText(names[position]);
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv_icon;
		TextView title;
	}
}
