/*
 * Tests the search flow: from home's search button to the look-goods tab, its search box, the
 * search screen and then the results list. The history test drives the search screen's lifecycle
 * through the returned controller, because the saved keys, kept in the "searchkey"
 * SharedPreferences, are shown again when the screen comes back. The results tests check paging,
 * the price and distance sorts, opening a product, an empty result and a failed sort request.
 */
package com.drarevio.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.kanhuo.KanHuoActivity;
import com.drarevio.data.GskApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeSearchActivityTest extends ShopTestCase {

	/** Home's search button shows the look-goods tab; its search box opens the search screen. */
	private static ActivityController<HomeSearchActivity> openSearch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeActivityTest.openHome(main).findViewById(R.id.searchbtn).performClick();
		idleFor(0);
		// Home's search button has just made the look-goods tab current, so that tab is the one
		// opened.
		KanHuoActivity kanhuo = openTab(main, main.getTabHost().getCurrentTabTag(), KanHuoActivity.class);
		ListView list = (ListView) kanhuo.findViewById(R.id.kanhuo_xlist);
		// Index 1 is the look-goods list's header, which holds the search box.
		list.getAdapter().getView(1, null, list).findViewById(R.id.searchlay).performClick();
		return Robolectric.buildActivity(HomeSearchActivity.class, next(kanhuo, HomeSearchActivity.class)).setup();
	}

	/**
	 * keyboard chooses between the keyboard's search action and the on-screen button; once text is
	 * typed, that button's label changes to search.
	 */
	private static Intent search(HomeSearchActivity screen, String key, boolean keyboard) {
		EditText box = (EditText) screen.findViewById(R.id.etSearch);
		box.setText(key);
		if (keyboard) {
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		} else {
			assertEquals("搜索", text(screen, R.id.cancletv));
			screen.findViewById(R.id.canclelay).performClick();
		}
		// Either way of searching must open the results with the key as both the search key and
		// the title, and with searchflag "0".
		Intent results = next(screen, HomeSearchListActivity.class);
		assertEquals(key, results.getStringExtra("searchkey"));
		assertEquals(key, results.getStringExtra("searchtitle"));
		assertEquals("0", results.getStringExtra("searchflag"));
		return results;
	}

	private static String row(ListView list, int i) {
		// i + 1 skips the pull-to-refresh header.
		return text(list.getAdapter().getView(i + 1, null, list), R.id.itemtitle);
	}

	@Test
	public void historyKeepsSearchesNewestFirstUntilCleared() {
		ActivityController<HomeSearchActivity> c = openSearch();
		HomeSearchActivity screen = c.get();
		// With no history yet, the empty-history layout is shown.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nosearchLay).getVisibility());
		((EditText) screen.findViewById(R.id.etSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		search(screen, "杯", true);
		search(screen, "灯", false);
		// A repeated key moves to the front rather than being stored twice: [杯], then [灯, 杯], then
		// [杯, 灯].
		search(screen, "杯", true);
		// The history is read again when the screen comes back to the front, so the lifecycle is
		// run through before it is checked.
		c.pause().stop().restart().start().resume(); // back from the results
		ListView history = (ListView) screen.findViewById(R.id.searchlist);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(3, history.getAdapter().getCount()); // two keys and the clear button
		assertEquals("杯", history.getAdapter().getItem(0));
		assertEquals("灯", history.getAdapter().getItem(1));
		// Tapping a history item searches for its key again.
		history.performItemClick(history.getAdapter().getView(1, null, history), 1, 1);
		assertEquals("灯", next(screen, HomeSearchListActivity.class).getStringExtra("searchkey"));

		// The last history row is the clear button.
		history.getAdapter().getView(2, null, history).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nosearchLay).getVisibility());
		c.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nosearchLay).getVisibility());
		// Clearing also empties the stored preferences, so the empty state survives the restart.
		assertEquals(0, screen.getSharedPreferences("searchkey", Context.MODE_PRIVATE).getAll().size());

		screen.findViewById(R.id.canclelay).performClick(); // nothing typed: the button closes the screen
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resultsSortPageAndOpenTheProduct() {
		server.addGoods("1001", 10); // "有限公司" now matches 16 goods: two pages
		HomeSearchActivity screen = openSearch().get();
		HomeSearchListActivity results = Robolectric.buildActivity(HomeSearchListActivity.class,
				search(screen, "有限公司", false)).setup().get();
		ListView list = (ListView) results.findViewById(R.id.listview);
		// Only the first page of 10 of the 16 matches is loaded at first.
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("有限公司", text(results, R.id.title_center));
		assertEquals("瓦楞纸包装箱 五层特硬", row(list, 0)); // the most sold

		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		idleFor(2000);
		// The second page adds the remaining 6 goods.
		waitUntil(() -> rows(list).getCount() == 16);
		footer.performClick();
		idleFor(0);
		assertEquals("没有更多商品", ShadowToast.getTextOfLatestToast());

		// price: up on the first tap, down on the second, each from page 1 again
		results.findViewById(R.id.price).performClick();
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("瓦楞纸包装箱 五层特硬", row(list, 0));
		results.findViewById(R.id.price).performClick();
		// The second tap reverses the order, so the wait also checks for the new first row.
		waitUntil(() -> rows(list).getCount() == 10 && row(list, 0).equals("蓝牙音箱 定制logo礼品"));
		// The price label turns red while its sort is the active one.
		assertEquals(Color.RED, ((TextView) results.findViewById(R.id.pricetv)).getCurrentTextColor());
		assertEquals("LED 吸顶灯 24W", row(list, 1));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// Adapter index 2 is the second row, whose good carries brandId 1005.
		assertEquals("1005", next(results, BoutiqueMainActivity.class).getStringExtra("brandId"));

		HomeSearchListActivity none = Robolectric.buildActivity(HomeSearchListActivity.class,
				search(screen, "不存在的货", true)).setup().get();
		// A key with no matches shows the no-result layout and hides the result list.
		waitUntil(() -> none.findViewById(R.id.nosearchLay).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.searchlistLay).getVisibility());
	}

	@Test
	public void distanceSortStartsFromTheLookGoodsTabsFix() {
		// Location permissions are granted before the screen starts, so a location fix can be
		// delivered.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		HomeSearchActivity screen = openSearch().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(114.05); // Shenzhen, Futian
		fix.setLatitude(22.54);
		// The fix is given the current time, so it counts as a recent fix.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The search only uses the fix once the application has stored it.
		waitUntil(() -> ((GskApplication) screen.getApplication()).getLatitude() != 0); // the fix has arrived
		HomeSearchListActivity results = Robolectric.buildActivity(HomeSearchListActivity.class,
				search(screen, "有限公司", false)).setup().get();
		ListView list = (ListView) results.findViewById(R.id.listview);
		// Without any added goods, 6 goods match the key.
		waitUntil(() -> rows(list).getCount() == 6);
		results.findViewById(R.id.distance).performClick();
		waitUntil(() -> rows(list).getCount() == 6 && row(list, 0).equals("LED 吸顶灯 24W"));
		// The first row shows its distance from the Shenzhen fix, worked out by the results
		// screen.
		assertEquals("10.87", text(list.getAdapter().getView(1, null, list), R.id.distance_text));
		assertEquals("蓝牙音箱 定制logo礼品", row(list, 1)); // the same Shenzhen supplier

		// a sort whose request fails: the list knows it was emptied
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the server cannot be reached
		// The sales sort is requested while the server cannot be reached.
		results.findViewById(R.id.salesvolume).performClick();
		answerAll();
		// The failed request shows the server-error toast.
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list.getCount()); // the pull header and the footer
	}
}
