/*
 * A plain ViewPager for the large-picture pager with both standard constructors; the second is the
 * one used when it is inflated from XML.
 */
package com.drarevio.activity.dayboutique;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 商品大图浏览的ViewPager。
 */
public class MyViewPagerImages extends ViewPager {

	public MyViewPagerImages(Context context) {
		super(context);
	}

	public MyViewPagerImages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Nothing reads a page back by its position, so nothing is kept. */
	public void setObjectForPosition(Object obj, int position) {
	}
}
