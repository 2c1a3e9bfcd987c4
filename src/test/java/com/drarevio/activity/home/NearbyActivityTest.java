package com.drarevio.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.experience.ExperienceShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NearbyActivityTest extends ShopTestCase {

	/** Started as the home screen's `near` tile starts it. */
	private static NearbyActivity open() {
		return Robolectric.buildActivity(NearbyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)).setup().get();
	}

	/** The names in the list's first rows, nearest first. */
	private static String nearest(ListView list, int rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= rows; i++) {
			b.append(text(list.getAdapter().getView(i, null, list), R.id.electricity_name)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void aFixListsTheNearestAgenciesPageByPage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		NearbyActivity nearby = open();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.93); // Shenzhen, Nanshan
		fix.setLatitude(22.533);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil(() -> text(nearby, R.id.texttt).equals("您当前的位置："));
		ListView list = (ListView) nearby.findViewById(R.id.exListView);
		waitUntil(() -> list.getAdapter().getCount() == 12); // header, 10 agencies, footer
		assertEquals("深圳南山体验店 深圳福田体验店 深圳罗湖体验店 广州天河体验店", nearest(list, 4));
		View second = list.getAdapter().getView(2, null, list);
		assertEquals("13.18", text(second, R.id.distance_text));
		assertEquals("重点行业：安防照明、数码礼品", text(second, R.id.industry_name));

		// the footer loads page 2, the last: loading more is then off
		list.getAdapter().getView(11, null, list).performClick();
		idleFor(1000);
		waitUntil(() -> list.getAdapter().getCount() == 13);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("北京海淀体验店", text(last, R.id.electricity_name));
		assertEquals(View.GONE, list.getAdapter().getView(12, null, list).findViewById(R.id.xlistview_footer_content).getVisibility());

		// a row opens its experience shop
		list.performItemClick(second, 2, 2);
		Intent shop = shadowOf(nearby).getNextStartedActivity();
		assertEquals(ExperienceShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("intenttype"));
		assertEquals("4", shop.getStringExtra("baseId"));
	}

	private static void pick(ListView cities, String name) {
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View row = cities.getAdapter().getView(i, null, cities);
			if (text(row, R.id.cityTxt).equals(name)) {
				cities.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static String names(ListView cities) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			b.append(text(cities.getAdapter().getView(i, null, cities), R.id.cityTxt)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void withoutAFixThePlacePickedByHandIsLookedUp() {
		NearbyActivity nearby = open(); // no location permission: no fix comes
		idleFor(5000);
		assertEquals("定位失败请手动选择", text(nearby, R.id.texttt));
		ListView cities = (ListView) nearby.findViewById(R.id.cityList);
		assertEquals("北京 上海 广东", names(cities));
		pick(cities, "广东");
		assertEquals("广州市 深圳市 东莞市", names(cities));
		pick(cities, "深圳市");
		assertEquals("福田区 南山区", names(cities));
		nearby.findViewById(R.id.city).performClick(); // back to the cities of 广东
		assertEquals("广州市 深圳市 东莞市", names(cities));
		pick(cities, "深圳市");
		pick(cities, "南山区");
		assertEquals("您当前选择的位置：", text(nearby, R.id.texttt));
		assertEquals("广东-深圳市-南山区", text(nearby, R.id.locationTv));
		// Robolectric's Geocoder knows no place: the lookup answers with no address
		waitUntil(() -> "地址定位失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(nearby.isFinishing());
	}

	@Test
	public void aCityWithoutDistrictsIsLookedUpToo() {
		NearbyActivity nearby = open();
		idleFor(5000);
		ListView cities = (ListView) nearby.findViewById(R.id.cityList);
		pick(cities, "广东");
		pick(cities, "东莞市");
		assertFalse(nearby.isFinishing());
		assertEquals("广东-东莞市", text(nearby, R.id.locationTv));
		waitUntil(() -> "地址定位失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
