/*
 * A horizontal LinearLayout whose shrink scrolls its content back to the origin; the listener type
 * reports a view together with a status integer.
 */
package com.drarevio.view.xlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可滑开的列表项容器。The screens only keep the last row that slid open and shrink it.
 */
public class SlidingDeleteSlideView extends LinearLayout {

	public interface OnSlideListener {
		/** status 2: the row has slid open. */
		void onSlide(View view, int status);
	}

	public SlidingDeleteSlideView(Context context) {
		super(context);
	}

	/** 收起：滑回只显示内容 */
	public void shrink() {
		// Resets any scroll offset at once, with no animation.
		scrollTo(0, 0);
	}
}
