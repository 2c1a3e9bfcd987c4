/*
 * Lays out a flat data list as rows that each hold mDataCount items side by side. getCount turns
 * the item count into a row count. getView builds each row as a horizontal LinearLayout of equally
 * weighted cells, and subclasses supply every cell's view through getLineItemView, which receives
 * the flat item index rather than the row index.
 */
package com.drarevio.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 自定义的适配器，方便使用
 */
public abstract class ManyDatasAdapter<T> extends BaseAdapter {
    /**
     * Must be at least 1, because getCount divides by it.
     */
    private int mDataCount; //每行的数据数
    protected List<T> mDatas; //数据源
    private Context mContext;

    //创建适配器
    public ManyDatasAdapter(int dataCount, List<T> datas, Context context){
        mDataCount = dataCount;
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        //根据数据源和每行显示的数据算出行数
        int itemCount = 0;
        if(mDatas == null) {
            Log.w("ManyDatasAdapter", "getCount data is null!");
        }else {
            // Ceiling division, so a partly filled last row still counts: 7 items at 3 per row
            // gives (7 + 2) / 3 = 3 rows.
            itemCount = (mDatas.size() + mDataCount - 1) / mDataCount;
        }
        return itemCount;
    }
    //追加数据
    public void addDatas(List<T> addDatas) {
        // mDatas must be non-null and modifiable, and nothing here refreshes the view, so
        // notifyDataSetChanged has to follow.
        mDatas.addAll(addDatas);
    }
    //设置数据
    public void setmDatas(List<T> mDatas) {
        this.mDatas = mDatas;
    }
    //得到数据
    public List<T> getmDatas() {
        return this.mDatas;
    }
    @Override
    public Object getItem(int position) {
        //获取对应数据: a row's first item
        return mDatas.get(position * mDataCount);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) { //添加新行
            convertView = new LinearLayout(mContext);
            //使用100%屏宽，自适应高度
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            //填充数据
            for(int i = 0; i < mDataCount; i++) {
                // With 3 items per row, row 2 covers flat indexes 6, 7 and 8.
                int itemPosition = position * mDataCount + i;//第几项数据
                View itemView = getLineItemView(itemPosition, null, null);//子项的显示
                //创建布局参数
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // Weight 1 on every cell splits the row width evenly among the mDataCount cells.
                layoutParams.weight = 1f;
                ((LinearLayout)convertView).addView(itemView, layoutParams);
            }
        }else { //更新行数据，可以复用
            // A reused row already holds its cells, so only their contents are rebound, with each
            // existing child passed back as convertView.
            LinearLayout linearLayout = (LinearLayout)convertView;
            //更新子项的数据
            for(int i = 0; i < linearLayout.getChildCount(); i++) {
                int itemPosition = position * mDataCount + i;//第几项数据
                // As for a new row, getLineItemView hides a slot past the end of mDatas.
                getLineItemView(itemPosition, linearLayout.getChildAt(i), linearLayout);
            }
        }

        return convertView;
    }

    //需要实现对行子项的布局的获取，每个子项可能布局不一样
    public abstract View getLineItemView(int position, View convertView, ViewGroup parent);
}
