package com.drarevio.view.xlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.drarevio.activity.R;

/**
 * 可滑开的列表项容器：内容在 view_content，滑开后露出的菜单在 holder。
 */
public class SlidingDeleteSlideView extends LinearLayout {

	public interface OnSlideListener {
		/** status 2: the row has slid open. */
		void onSlide(View view, int status);
	}

	public SlidingDeleteSlideView(Context context) {
		super(context);
		View.inflate(context, R.layout.slide_view_merge, this);
	}

	/** 收起：滑回只显示内容 */
	public void shrink() {
		scrollTo(0, 0);
	}
}
