/*
 * Checks the find-goods request list. Requests are created through ZhaoHuoCommitActivity and
 * confirmed in its dialog. The list under My is then read newest first, ten to a page, through
 * load-more, long-press delete, refresh, an empty state and a first load that failed.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.zhaohuo.ZhaoHuoCommitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class HelpMeToFindGoodsListActivityTest extends ShopTestCase {

	/** Posts a find-goods request through the request form. */
	private static void request(String name) {
		ZhaoHuoCommitActivity commit = Robolectric.buildActivity(ZhaoHuoCommitActivity.class).setup().get();
		type(commit, R.id.name, name);
		type(commit, R.id.amount, "2");
		type(commit, R.id.tel, "13912345678");
		type(commit, R.id.context, "要现货");
		commit.findViewById(R.id.commit).performClick();
		// The form asks for confirmation; only the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(commit::isFinishing);
	}

	/** The request names the list shows, rows between the list's header and footer. */
	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		// Positions 1 to count-2 skip the header at 0 and the footer at the end.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			s.append(text(row, R.id.itemName)).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void pagesRefreshesAndDeletesMyRequests() {
		logIn();
		// Eleven requests, one more than a page, so a second page exists.
		for (int i = 1; i <= 11; i++) {
			request("货" + i);
		}
		HelpMeToFindGoodsListActivity screen = open(openTab("MyActivity", MyActivity.class), R.id.myzhaohuo,
				HelpMeToFindGoodsListActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// 12 rows are header, 10 requests and footer; the oldest request is not on the first page.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("货11 货10 货9 货8 货7 货6 货5 货4 货3 货2", names(list));

		// load more: the footer row
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleFor(2000);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals("货1", names(list).substring(names(list).lastIndexOf(' ') + 1));

		// long-press the second request (list position 2, after the header), confirm: the list reloads from page 1
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The toast and the reload are awaited together, since the toast can show before the
		// reloaded list.
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !names(list).contains("货10"));
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Ten requests remain and fit one page, so the header and footer make 12 rows again.
		assertEquals("货11 货9 货8 货7 货6 货5 货4 货3 货2 货1", names(list));

		request("货12");
		screen.onRefresh();
		idleFor(2000);
		waitUntil(() -> names(list).startsWith("货12"));
		// A page holds the ten newest, so the oldest request drops off after the refresh.
		assertEquals("货12 货11 货9 货8 货7 货6 货5 货4 货3 货2", names(list));
	}

	@Test
	public void noRequestsShowsTheEmptyState() {
		logIn();
		HelpMeToFindGoodsListActivity screen = Robolectric.buildActivity(HelpMeToFindGoodsListActivity.class)
				.setup().get();
		waitUntil(() -> "暂无找货记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nodatalay).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void aListFirstShownByARefreshCanLoadMore() {
		logIn();
		request("货1");
		String server = System.getProperty("shop.server");
		// Port 1 on the local host refuses the connection, so the first load fails with the
		// server-error toast.
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the first request fails
		HelpMeToFindGoodsListActivity screen = Robolectric.buildActivity(HelpMeToFindGoodsListActivity.class)
				.setup().get();
		waitUntil(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		// The real server is restored before the refresh so that load succeeds.
		System.setProperty("shop.server", server);
		screen.onRefresh();
		idleFor(2000);
		// 3 rows are header, the one request and footer; a visible footer means load-more is still
		// offered after a first fill by refresh.
		waitUntil(() -> ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.xlistview_footer_content).getVisibility());
	}
}
