package com.drarevio.activity.dayboutique;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品大图浏览的ViewPager，记下每个位置上的页面对象。
 */
public class MyViewPagerImages extends ViewPager {
	private Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public MyViewPagerImages(Context context) {
		super(context);
	}

	public MyViewPagerImages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjects.put(position, obj);
	}
}
