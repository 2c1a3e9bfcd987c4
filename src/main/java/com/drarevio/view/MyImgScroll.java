/*
 * Pages through a supplied list of views on a repeating main-thread timer and keeps a row of
 * inflated dots in step with the pages, highlighting the dot of the selected page. start must be
 * called first: it stores the views, builds one dot per view, installs the page listener and the
 * adapter, and then arms the timer. The timer runnable reposts itself, so paging continues until
 * stopTimer removes it.
 */
package com.drarevio.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片ViewPager，下方一排圆点标出当前页。
 * A page's clicks go to the page view's own OnClickListener.
 */
public class MyImgScroll extends ViewPager {
	private List<View> mViews = new ArrayList<View>();
	private List<View> mDots = new ArrayList<View>();
	private int mPeriod;
	private int mFocusedDrawable;
	private int mNormalDrawable;

	/** 翻到下一页，到最后一页后回到第一页 */
	private final Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			// With one page or none there is nothing to move to, but the runnable still reposts;
			// with 3 pages, page 2 wraps to (2 + 1) % 3 = 0.
			if (mViews.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % mViews.size());
			}
			postDelayed(this, mPeriod);
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播
	 * @param views 每页的View
	 * @param periodMs 翻页间隔(毫秒)
	 * @param dotsLayout 放圆点的布局
	 * @param dotLayout 一个圆点的布局，dotViewId 是其中要换背景的View
	 */
	public void start(Activity activity, List<View> views, int periodMs, LinearLayout dotsLayout,
			int dotLayout, int dotViewId, int focusedDrawable, int normalDrawable) {
		mViews = views;
		mPeriod = periodMs;
		mFocusedDrawable = focusedDrawable;
		mNormalDrawable = normalDrawable;
		// Dots are cleared and rebuilt so that a second start does not duplicate them; dot i
		// belongs to view i.
		mDots.clear();
		dotsLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			// Inflated with the dots layout as parent so its layout params apply, but not attached
			// by the inflater, so it is added explicitly below.
			View dot = activity.getLayoutInflater().inflate(dotLayout, dotsLayout, false);
			dotsLayout.addView(dot);
			mDots.add(dot.findViewById(dotViewId));
		}
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page is the caller's own view, not a copy, so it must have no parent when
				// it is added here, or addView throws.
				View view = mViews.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Highlights the first dot at once, because onPageSelected is not called for the initial
		// page.
		showDot(0);
		startTimer();
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setBackgroundResource(i == position ? mFocusedDrawable : mNormalDrawable);
		}
	}

	/** 在主线程每 mPeriod 毫秒翻一页；View 不在窗口中时暂停 */
	public void startTimer() {
		// Removing first keeps a repeated call from queueing a second copy of the runnable, which
		// would double the paging rate.
		removeCallbacks(mNextPage);
		postDelayed(mNextPage, mPeriod);
	}

	public void stopTimer() {
		removeCallbacks(mNextPage);
	}

	/** 当前页在列表中的下标 */
	public int getCurIndex() {
		return getCurrentItem();
	}
}
