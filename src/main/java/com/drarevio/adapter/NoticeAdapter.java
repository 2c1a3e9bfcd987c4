/*
 * Binds a list of AcList promotions to rows that show a brand image, a title, the regular and
 * activity prices, and a bookings text. The row layout is picked when a view is inflated, based on
 * the screen width read in the constructor. Prices are shown with a yen sign and two decimals.
 * Images are loaded through FinalBitmap, which is reconfigured on every getView call before
 * display.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevio.activity.R;
import com.drarevio.common.util.ScreenUtils;
import com.drarevio.entity.AcList;
import com.drarevio.view.xlistview.SlidingDeleteListView;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NoticeAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<AcList> mData;
    private SlidingDeleteListView mListView;

    private View headerView;
    private RelativeLayout rl_background, rl_date;


    private TextView tv_acty_date, tv_acty_number;

    private Button btn_acty_details;
    private FinalBitmap fb;

    /**
     * Overwritten in the constructor with the device's screen width; getView compares it with 480
     * to choose the compact layout.
     */
    private int width = 481;

    /**
     * 构造函数
     *
     * @param context
     * @param data
     */
    public NoticeAdapter(Context context, List<AcList> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.fb = FinalBitmap.create(context);
        this.width = ScreenUtils.getScreenWidth(context);

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AcList getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AcList model = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            // At a width of 480 or less the compact notice_home_item_min layout is used. The
            // choice is made only on inflation, so a reused view keeps the layout it was created
            // with.
            int layoutRestId = (width <= 480) ? R.layout.notice_home_item_min : R.layout.notice_home_item;
            convertView = mInflater.inflate(layoutRestId, null, false);
            viewHolder = new ViewHolder();
            viewHolder.ibtn_logo = (ImageView) convertView
                    .findViewById(R.id.ib_logo); // 品牌图标
            viewHolder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title); // 商品描述
            viewHolder.tv_commodityprice = (TextView) convertView
                    .findViewById(R.id.tv_commodityprice); // 商品原价
            viewHolder.tv_acty_price = (TextView) convertView
                    .findViewById(R.id.tv_acty_price); // 活动价格
            viewHolder.tv_bookings = (TextView) convertView
                    .findViewById(R.id.tv_bookings); // 活动预定
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_title.setText(model.getBrandTitle());
        // An empty price string is treated as 0 and shows as "￥0.00", while "12.5" shows as
        // "￥12.50"; non-numeric text throws NumberFormatException.
        viewHolder.tv_commodityprice
                .setText("￥"
                        + decimalFormat(Double.parseDouble((model.getBrandPrice()
                        .equals("") ? "0" : model.getBrandPrice()))));
        viewHolder.tv_acty_price
                .setText("￥"
                        + decimalFormat(Double.parseDouble(model
                        .getAcPrice().equals("") ? "0" : model.getAcPrice())));
        viewHolder.tv_bookings.setText(model.getBookings());
        // 加载图片
        String imageUrl = model.getBrandUrl();
        // 设置FinalBitmap配置信息
        fb.configBitmapLoadThreadSize(1);
        // The disk cache lives under the app's private files directory and is capped at 10 * 1024
        // * 1024 bytes, which is 10 MB.
        fb.configDiskCachePath(mContext.getFilesDir().toString());
        fb.configDiskCacheSize(10 * 1024 * 1024);// 缓存空间

        // 配置默认加载图片
        fb.configLoadingImage(R.drawable.mrt_120);
        // A null or empty URL skips FinalBitmap and sets the cgc_mr drawable directly; otherwise
        // mrt_120 shows while the image loads.
        if(imageUrl != null && !"".equals(imageUrl)){
            fb.display(viewHolder.ibtn_logo, imageUrl);
        }else {
            viewHolder.ibtn_logo.setImageResource(R.drawable.cgc_mr);
        }


        return convertView;
    }

    static class ViewHolder {
        private ImageView ibtn_logo;
        private TextView tv_title;
        private TextView tv_commodityprice;
        private TextView tv_acty_price;
        private TextView tv_bookings;
        private TextView btn_reservation;
    }

    private String decimalFormat(double f) {
        // The 0.00 pattern always prints two decimals and at least one integer digit, so 3 becomes
        // 3.00 and 0.5 becomes 0.50.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(f);
    }


    @Override
    public void onClick(View v) {
        Toast.makeText(mContext, "onclick", 2000).show();
    }

}
