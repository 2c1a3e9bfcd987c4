/*
 * Tests the favourites list against the test server. Goods are favoured by posting directly, then
 * the list is opened, refreshed by a pull-down, paged with the footer and shortened by a confirmed
 * long-press removal. The other tests cover the empty note and an unreachable server, including a
 * first load that fails and is recovered by a refresh. list() and tapLoadMore() look their views
 * up anew, so polled conditions see the current state.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.entity.BrandListItem;
import com.drarevio.view.xlistview.XListView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyCollectActivityTest extends ShopTestCase {

	/** The demo user favours these goods, as the product screen's collect button would ask. */
	private void favour(String... goods) throws IOException {
		for (String id : goods) {
			// Each favour is posted for user 1 and must answer with a body containing 106, or the
			// test stops here.
			assertTrue(post("/api/mobile/users.php?act=collect", "userId=1&isCollect=1&brandId=" + id).contains("106"));
		}
	}

	private static MyCollectActivity openFavourites(int rows) {
		logIn();
		MyCollectActivity screen = open(openTab("MyActivity", MyActivity.class), R.id.mycollect, MyCollectActivity.class);
		waitUntil(() -> rows(list(screen)).getCount() == rows);
		return screen;
	}

	private static XListView list(MyCollectActivity screen) {
		return (XListView) screen.findViewById(R.id.listview);
	}

	/** A finger pulling the list down from y by dy pixels and letting go. */
	private static void pullDown(XListView list, int y, int dy) {
		// Down, move and up share one start time and one x, 50 ms apart, so the list sees a single
		// vertical drag of dy pixels.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	private static void tapLoadMore(MyCollectActivity screen) {
		((View) screen.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
	}

	@Test
	public void favouritesListOpenRefreshAndRemoveOne() throws IOException {
		favour("1001", "1003", "1005");
		MyCollectActivity screen = openFavourites(3);
		// Newest first: the goods favoured last sit at item 0.
		assertEquals("1005", ((BrandListItem) rows(list(screen)).getItem(0)).getBrandId());
		View row = rows(list(screen)).getView(0, null, list(screen));
		assertEquals("LED 吸顶灯 24W", text(row, R.id.itemtitle));

		// Position 1 opens item 0, the 1005 goods, so list positions run one ahead of the items
		// rows() returns.
		list(screen).performItemClick(null, 1, 0);
		assertEquals("1005", next(screen, BoutiqueMainActivity.class).getStringExtra("brandId"));

		favour("1007"); // meanwhile, from the product screen
		pullDown(list(screen), 10, 400);
		// Idling lets the released pull run its refresh before the new count is polled.
		idleFor(2000);
		waitUntil(() -> rows(list(screen)).getCount() == 4);
		tapLoadMore(screen);
		idleFor(10);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// With 1007, 1005, 1003 and 1001 listed, position 3 removes 1003, which leaves 1001 as
		// item 2.
		list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), null, 3, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> rows(list(screen)).getCount() == 3);
		assertEquals("取消收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1001", ((BrandListItem) rows(list(screen)).getItem(2)).getBrandId());
	}

	@Test
	public void noFavouritesShowsTheEmptyNoteUntilOneIsAddedAndAFailedRemovalClaimsNoSuccess() throws IOException {
		logIn();
		// Built directly rather than from the tab, so the screen's first load alone decides
		// whether the empty note shows.
		ActivityController<MyCollectActivity> favourites = Robolectric.buildActivity(MyCollectActivity.class).setup();
		MyCollectActivity one = favourites.get();
		waitUntil(() -> one.findViewById(R.id.nodatalay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(one).getVisibility());

		favour("1002"); // from the product screen, and back
		// Leaving and returning through the lifecycle makes the screen load again, and this time
		// it finds one favourite.
		favourites.pause().stop().restart().start().resume();
		waitUntil(() -> rows(list(one)).getCount() == 1);
		assertEquals(View.VISIBLE, list(one).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.nodatalay).getVisibility());
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the server cannot be reached
		list(one).getOnItemLongClickListener().onItemLongClick(list(one), null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// With the server unreachable, the removal shows the error toast and never the success
		// one.
		waitUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowToast.showedToast("取消收藏成功！"));
	}

	@Test
	public void aListFirstShownByARefreshCanLoadMore() throws IOException {
		favour("1001", "1003");
		logIn();
		MyActivity my = openTab("MyActivity", MyActivity.class);
		// The address is kept and restored after the failed first request, so the later refresh
		// reaches the server.
		String server = System.getProperty("shop.server");
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the first request fails
		MyCollectActivity screen = open(my, R.id.mycollect, MyCollectActivity.class);
		waitUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("shop.server", server);
		pullDown(list(screen), 200, 400); // below the footer of the empty list
		idleFor(2000);
		waitUntil(() -> rows(list(screen)).getCount() == 2);
		// Once a refresh has filled the list, the footer is shown, so load more can be tapped.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
		tapLoadMore(screen);
		idleFor(10);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
	}
}
