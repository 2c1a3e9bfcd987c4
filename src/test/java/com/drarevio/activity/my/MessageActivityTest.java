/*
 * Covers the message screen from the unread mark to deletion. The Home tab's dot must first be
 * visible. Opening messages from the My tab then loads three rows, hides the dot and sets the
 * application's read flag. The footer reports no more messages, and a long-press followed by the
 * popup's delete button leaves two rows.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.home.HomeActivity;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.MessageListItem;
import com.drarevio.view.xlistview.SlidingDeleteListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessageActivityTest extends ShopTestCase {

	/**
	 * Looked up anew on each call, so the conditions given to waitUntil read the list view as it
	 * is when they run.
	 */
	private static SlidingDeleteListView list(MessageActivity screen) {
		return (SlidingDeleteListView) screen.findViewById(R.id.listview);
	}

	@Test
	public void readingMessagesClearsTheTabBarMarkAndOneCanBeDeleted() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		openTab(main, "HomeActivity", HomeActivity.class);
		View dot = main.findViewById(R.id.message_dot);
		// Seeing the dot first makes the later GONE check show that reading cleared it, not that
		// it was never shown.
		waitUntil(() -> dot.getVisibility() == View.VISIBLE);

		MessageActivity screen = open(openTab(main, "MyActivity", MyActivity.class), R.id.title_right_lay, MessageActivity.class);
		waitUntil(() -> rows(list(screen)).getCount() == 3);
		assertEquals(View.GONE, dot.getVisibility());
		assertTrue(((GskApplication) screen.getApplication()).isMsg_isread());
		View first = rows(list(screen)).getView(0, null, list(screen));
		assertEquals("采购专场上线", text(first, R.id.message_title));

		((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		idleFor(10);
		assertEquals("没有更多消息", ShadowToast.getTextOfLatestToast());

		// Position 1 is taken as the first message: after the delete, item 0 no longer holds the
		// title checked above.
		list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 1, 0);
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deletebtn).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list(screen)).getCount() == 2);
		assertEquals("夏季订货会开幕", ((MessageListItem) rows(list(screen)).getItem(0)).newsTitle);
	}
}
