/*
 * Shows saved addresses in a list, one row per AdressListItem, and marks the default address with
 * a label, a dark background and white text. Each row is inflated once and then reused through a
 * ViewHolder that caches the row's text views and its container.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevio.activity.R;
import com.drarevio.entity.AdressListItem;

import java.util.ArrayList;
import java.util.List;

public class MyAdressAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the one passed in, and getCount calls size on
     * it, so that argument must not be null.
     */
    private List<AdressListItem> list = new ArrayList<AdressListItem>();
    private Context context;
    private LayoutInflater inflater;

    public MyAdressAdapter(Context context, List<AdressListItem> list) {
        super();
        this.context = context;
        this.list = list;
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
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_adress_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdressListItem item = list.get(position);
        // Only the exact string "1" marks a default address; any other value takes the plain
        // branch, and a null isDefault throws NullPointerException.
        if (item.isDefault.equals("1")) {
            holder.isdefault.setVisibility(View.VISIBLE);
            // The default row's text is indented with leading spaces. Both branches join province,
            // city and district with '-' and put three spaces before the street address.
            holder.itemadress.setText("            " + item.province_name + "-" + item.city_name + "-" + item.district_name + "   " + item.address);
            holder.itemlay.setBackgroundColor(Color.parseColor("#5e6b85"));
            holder.itemname.setTextColor(Color.parseColor("#ffffff"));
            holder.itemnum.setTextColor(Color.parseColor("#ffffff"));
            holder.itemadress.setTextColor(Color.parseColor("#ffffff"));
        } else {
            holder.isdefault.setVisibility(View.GONE);
            holder.itemadress.setText(item.province_name + "-" + item.city_name + "-" + item.district_name + "   " + item.address);
            // Each branch sets every color and the label's visibility, because a recycled row
            // would otherwise keep the styling of the address it showed before.
            holder.itemlay.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.itemname.setTextColor(Color.parseColor("#222222"));
            holder.itemnum.setTextColor(Color.parseColor("#222222"));
            holder.itemadress.setTextColor(Color.parseColor("#222222"));
        }
        holder.itemname.setText(item.contact);
        holder.itemnum.setText(item.phone);


        return convertView;
    }

    private static class ViewHolder {
        public TextView itemname, itemnum, itemadress, isdefault;
        public LinearLayout itemlay;

        ViewHolder(View view) {
            itemname = (TextView) view.findViewById(R.id.itemname);
            itemnum = (TextView) view.findViewById(R.id.itemnum);
            itemadress = (TextView) view.findViewById(R.id.itemadress);
            isdefault = (TextView) view.findViewById(R.id.isdefault);
            itemlay = (LinearLayout) view.findViewById(R.id.itemlay);
        }

    }
}
