/*
 * Holds one row's title, two counts as text, an icon resource int, a flag and its
 * SlidingDeleteSlideView.
 */
package com.drarevio.entity;

import com.drarevio.view.xlistview.SlidingDeleteSlideView;

public class MessageItem{

	public String title;
	public String preview_num;
	public String collect_num;
	public int iconRes;
	public boolean isZhu;
	public SlidingDeleteSlideView slideView;
}
