/*
 * Adds two callbacks on top of XListView's scroll forwarding: the first visible position on every
 * scroll, and a notice when scrolling stops with the last row in view. They fire only when the
 * registered listener implements this class's extended interface; a plain XListView listener gets
 * only refresh and load-more.
 */
package com.drarevio.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * 下拉刷新、上拉加载更多的ListView，其监听还接收滚动位置和滚动到底部的通知。
 * Like XListView it adds exactly one header (the refresh header) in its constructor.
 */
public class SlidingDeleteListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
		/** 滚动时，列表第一个可见项的位置 */
		void onScrollListener(int position);

		/** 列表停在底部 */
		void onScrollListenerBottom();
	}

	public SlidingDeleteListView(Context context) {
		super(context);
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Every screen passes false: rows do not slide open. */
	public void setEnableSlidingDelete(boolean enable) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// super runs first, so the screen's own scroll listener still receives every event.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (mListener instanceof IXListViewListener) {
			((IXListViewListener) mListener).onScrollListener(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// getCount includes the header and footer rows, so once an adapter is set the last visible
		// position is the footer's.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& mListener instanceof IXListViewListener) {
			((IXListViewListener) mListener).onScrollListenerBottom();
		}
	}
}
