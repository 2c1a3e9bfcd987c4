/*
 * Exercises the KanHuoActivity tab, whose agency list carries a pull-to-refresh header, a shortcut
 * header and a load-more footer. It also covers the agency detail screen the list opens,
 * nearest-first ordering once a location is known, and the region picker the tab starts for a
 * result. The helpers turn agency indices into adapter positions and build a pull gesture out of
 * raw touch events. In these tests the list pages five agencies at a time, and a pull starts it
 * again from the first page.
 */
package com.drarevio.activity.kanhuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.ProvinceDdialogActivity;
import com.drarevio.activity.home.HomeSearchActivity;
import com.drarevio.activity.home.HomeSearchListActivity;
import com.drarevio.data.GskApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class KanHuoActivityTest extends ShopTestCase {

	/** The look-goods tab, started from the Intent MainActivity put in its spec. */
	private static KanHuoActivity openTab() {
		return openTab("KanHuoActivity", KanHuoActivity.class);
	}

	/** The row (below the pull header and the tab's own header) showing the agencies' index-th. */
	private static View row(ListView list, int index) {
		// Position 0 is the pull header and position 1 the tab's shortcut header, so agency 0 is
		// at position 2.
		return list.getAdapter().getView(index + 2, null, list);
	}

	/** Agencies in the list: all rows but the two headers and the footer. */
	private static int agencies(ListView list) {
		// For example, 8 rows mean 5 agencies once the two headers and the footer are taken off.
		return list.getAdapter().getCount() - 3;
	}

	/** Pulls the list down far enough to refresh it. */
	private static void pullDown(ListView list) {
		// A press at y=10, moves every 50 px down to y=400, then a release, with event times
		// rising by the same amounts. This forms one continuous 390 px drag, far enough to pass
		// the refresh threshold.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	@Test
	public void agencyListOpensAnAgencysDetails() {
		KanHuoActivity kanhuo = openTab();
		ListView list = (ListView) kanhuo.findViewById(R.id.kanhuo_xlist);
		waitUntil(() -> agencies(list) == 5);
		// The first page holds the same first agency whether or not the list has been refreshed.
		assertEquals("广州天河体验店", text(row(list, 0), R.id.e_bus_title));
		assertEquals("行业类型食品饮料、家居", text(row(list, 0), R.id.e_business));

		((ViewGroup) row(list, 1)).getChildAt(0).performClick();
		Intent detail = next(kanhuo, EBusinessActivity.class);
		assertEquals("2", detail.getStringExtra("agencyId"));
		// The detail screen is built from the captured Intent, so it loads the agency named by
		// that id.
		EBusinessActivity business = Robolectric.buildActivity(EBusinessActivity.class, detail).setup().get();
		waitUntil(() -> text(business, R.id.title_center).equals("上海黄浦体验店"));
		View screen = business.getWindow().getDecorView();
		assertEquals("上海市黄浦区", text(screen, R.id.e_addr));
		assertEquals("李经理", text(screen, R.id.e_person_name));
		assertEquals("13900000002", text(screen, R.id.e_mobile));
		assertEquals("暂无固定电话", text(screen, R.id.e_fixed_tel));
		assertEquals("家居百货、包装印刷", text(screen, R.id.e_key_bus));
	}

	@Test
	public void theListPagesAndRefreshes() {
		KanHuoActivity kanhuo = openTab();
		ListView list = (ListView) kanhuo.findViewById(R.id.kanhuo_xlist);
		waitUntil(() -> agencies(list) == 5);
		// The footer view is taken once and clicked for every load that follows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		idleFor(2000);
		// Pages of five: 5, then 10, then 11 on the third page, which holds only one agency. The
		// next click therefore finds nothing more.
		waitUntil(() -> agencies(list) == 10);
		footer.performClick();
		idleFor(2000);
		waitUntil(() -> agencies(list) == 11);
		assertEquals("北京海淀体验店", text(row(list, 10), R.id.e_bus_title));
		footer.performClick();
		// No time is allowed to pass here, so the no-more-data toast must come without waiting for
		// a server answer.
		idleFor(0);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// pulled down, the list starts again from the first page
		pullDown(list);
		idleFor(2000);
		// Back to 5 agencies, with the first one on top, shows the paging state was reset and not
		// appended to.
		waitUntil(() -> agencies(list) == 5);
		assertEquals("广州天河体验店", text(row(list, 0), R.id.e_bus_title));
	}

	@Test
	public void afterAFixARefreshListsTheNearestFirst() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		KanHuoActivity kanhuo = openTab();
		ListView list = (ListView) kanhuo.findViewById(R.id.kanhuo_xlist);
		waitUntil(() -> agencies(list) == 5);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.316); // Beijing, Haidian
		fix.setLatitude(39.984);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) kanhuo.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The screen keeps the location in GskApplication. A non-zero latitude is taken to mean it
		// has arrived, so the refresh below can use it.
		waitUntil(() -> ((GskApplication) kanhuo.getApplication()).getLatitude() != 0);
		pullDown(list);
		idleFor(2000);
		// Both conditions are awaited together, because the old first page also has 5 agencies
		// before the reordered one replaces it.
		waitUntil(() -> agencies(list) == 5 && text(row(list, 0), R.id.e_bus_title).equals("北京海淀体验店"));
		// The agency at the simulated point itself shows as under a kilometre.
		assertEquals("<0KM", text(row(list, 0), R.id.e_bus_distance));
		assertEquals("北京东城体验店", text(row(list, 1), R.id.e_bus_title));
	}

	@Test
	public void headerShortcutsSearchAndArea() {
		KanHuoActivity kanhuo = openTab();
		// The shortcuts and titles line up by index: shortcut i opens the search list with
		// searchflag i+1, its title, and an empty search key.
		int[] shortcuts = {R.id.shipinyinliao, R.id.jiajubaihuo, R.id.baozhuangyinshua, R.id.anfangzhaoming,
				R.id.shumalipin, R.id.nongfuchanpin};
		String[] titles = {"食品饮料", "家居百货", "包装印刷", "安防照明", "数码礼品", "农副产品"};
		ListView list = (ListView) kanhuo.findViewById(R.id.kanhuo_xlist);
		// The shortcut header sits at position 1, just below the pull header.
		View header = list.getAdapter().getView(1, null, list);
		for (int i = 0; i < 6; i++) {
			header.findViewById(shortcuts[i]).performClick();
			Intent search = next(kanhuo, HomeSearchListActivity.class);
			assertEquals(String.valueOf(i + 1), search.getStringExtra("searchflag"));
			assertEquals(titles[i], search.getStringExtra("searchtitle"));
			assertEquals("", search.getStringExtra("searchkey"));
		}
		header.findViewById(R.id.searchlay).performClick();
		next(kanhuo, HomeSearchActivity.class);

		// no fix in 5 s
		idleFor(5000);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());

		// the area picker: 广东 > 深圳市 > 南山区
		header.findViewById(R.id.adresslay).performClick();
		// The picker is started for a result with request code 100, which the test hands back in
		// answer().
		ShadowActivity.IntentForResult asked = shadowOf(kanhuo).getNextStartedActivityForResult();
		assertEquals(100, asked.requestCode);
		assertEquals(ProvinceDdialogActivity.class.getName(), asked.intent.getComponent().getClassName());
		ProvinceDdialogActivity picker = Robolectric.buildActivity(ProvinceDdialogActivity.class, asked.intent).setup().get();
		ListView regions = (ListView) picker.findViewById(R.id.listview);
		// The picker's rows are clicked by position with no view; each Next button moves on to the
		// next level.
		regions.performItemClick(null, 3, 3); // 广东
		picker.findViewById(R.id.btn_next).performClick();
		regions.performItemClick(null, 2, 2); // 深圳市
		picker.findViewById(R.id.btn_city_next).performClick();
		regions.performItemClick(null, 2, 2); // 南山区
		picker.findViewById(R.id.btn_country_next).performClick();
		// The picker answers with result code 100 and the province id "440000" that the tab reads
		// from the result.
		assertEquals(100, shadowOf(picker).getResultCode());
		assertEquals("440000", shadowOf(picker).getResultIntent().getStringExtra("provinceId"));
		answer(kanhuo, asked, picker);
		// The tab shows the chosen area with '>' separators.
		assertEquals("广东>深圳市>南山区", text(header, R.id.adresstv));
	}
}
