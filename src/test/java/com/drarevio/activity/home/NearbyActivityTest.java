/*
 * Drives NearbyActivity under Robolectric through its two ways of finding a place. With location
 * permission granted, it uses a simulated GPS location. Without permission, it uses a province,
 * city and district picker whose choice is handed to a Geocoder. Each test opens the screen as the
 * home tile does and waits for the agency list to fill. It then reads row texts through the
 * adapter to check the nearest-first order, paging, the row click into ExperienceShopActivity and
 * the back key. Agency lists always carry a header at position 0 and a footer at the end, so the
 * n-th agency sits at adapter position n.
 */
package com.drarevio.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.experience.ExperienceShopActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class NearbyActivityTest extends ShopTestCase {

	/** Started as the home screen's `near` tile starts it. */
	private static NearbyActivity open() {
		// setup() takes the activity through create, start and resume, so its layout exists and
		// its location request is made before the test acts.
		return Robolectric.buildActivity(NearbyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)).setup().get();
	}

	/** The names in the list's first rows, nearest first. */
	private static String nearest(ListView list, int rows) {
		// Position 0 is the list header, so the loop starts at 1; rows=4 reads positions 1 to 4.
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= rows; i++) {
			// A null convertView makes the adapter build a fresh row for every position, so one
			// row's texts never leak into another's.
			b.append(text(list.getAdapter().getView(i, null, list), R.id.electricity_name)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void aFixListsTheNearestAgenciesPageByPage() {
		// Permissions are granted before the screen opens, because the screen asks for location
		// updates while starting; the other tests open without them to reach the failure path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		NearbyActivity nearby = open();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.93); // Shenzhen, Nanshan
		fix.setLatitude(22.533);
		fix.setTime(System.currentTimeMillis());
		// The location is pushed through the shadow of the activity's own LocationManager, after
		// the screen has subscribed in open().
		shadowOf((LocationManager) nearby.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The heading switches to the current-location label only once a location has been
		// accepted, so the list is awaited after it.
		waitUntil(() -> text(nearby, R.id.texttt).equals("您当前的位置："));
		ListView list = (ListView) nearby.findViewById(R.id.exListView);
		waitUntil(() -> list.getAdapter().getCount() == 12); // header, 10 agencies, footer
		assertEquals("深圳南山体验店 深圳福田体验店 深圳罗湖体验店 广州天河体验店", nearest(list, 4));
		View second = list.getAdapter().getView(2, null, list);
		// Position 2 is the second-nearest agency; its distance is shown as a two-decimal number
		// of kilometres.
		assertEquals("13.18", text(second, R.id.distance_text));
		assertEquals("重点行业：安防照明、数码礼品", text(second, R.id.industry_name));

		// the footer loads page 2, the last: loading more is then off
		list.getAdapter().getView(11, null, list).performClick();
		idleFor(1000);
		// Page 2 adds one agency: header, 11 agencies and footer make 13 rows, and that agency
		// lands at position 11.
		waitUntil(() -> list.getAdapter().getCount() == 13);
		View last = list.getAdapter().getView(11, null, list);
		assertEquals("北京海淀体验店", text(last, R.id.electricity_name));
		// With the last page loaded, the footer at position 12 hides its content so no further
		// load can be started.
		assertEquals(View.GONE, list.getAdapter().getView(12, null, list).findViewById(R.id.xlistview_footer_content).getVisibility());

		// a row opens its experience shop
		list.performItemClick(second, 2, 2);
		Intent shop = shadowOf(nearby).getNextStartedActivity();
		assertEquals(ExperienceShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", shop.getStringExtra("intenttype"));
		assertEquals("4", shop.getStringExtra("baseId"));
	}

	/**
	 * The city list has no header, so the scan starts at 0 and clicks the first row whose text
	 * matches exactly.
	 */
	private static void pick(ListView cities, String name) {
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View row = cities.getAdapter().getView(i, null, cities);
			if (text(row, R.id.cityTxt).equals(name)) {
				cities.performItemClick(row, i, i);
				return;
			}
		}
		// Failing with the name makes a missing entry visible instead of letting the test go on
		// with the wrong list.
		throw new AssertionError(name + " is not listed");
	}

	/**
	 * Reads every row from 0, joined by single spaces, which is the form the assertions compare
	 * against.
	 */
	private static String names(ListView cities) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			b.append(text(cities.getAdapter().getView(i, null, cities), R.id.cityTxt)).append(' ');
		}
		return b.toString().trim();
	}

	/** A geocoder that knows one place, Shenzhen's Nanshan district. */
	@Implements(Geocoder.class)
	public static class NanshanGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting a geocoder as present lets the screen take its geocoding branch instead of
			// skipping the lookup.
			return true;
		}

		@Implementation
		protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
			List<Address> found = new ArrayList<>();
			// The query is province, city and district joined with no separator, whereas the
			// on-screen label joins them with hyphens; any other name yields an empty list.
			if (name.equals("广东深圳市南山区")) {
				Address nanshan = new Address(Locale.CHINA);
				nanshan.setLongitude(113.93);
				nanshan.setLatitude(22.533);
				found.add(nanshan);
			}
			// The listener is called once, at once, even when nothing matched, so the screen
			// always receives an answer.
			listener.onGeocode(found);
		}
	}

	@Test
	@Config(shadows = NanshanGeocoder.class)
	public void withoutAFixThePlacePickedByHandIsLookedUp() {
		NearbyActivity nearby = open(); // no location permission: no fix comes
		// Five seconds pass with no location, long enough for the screen to give up and show the
		// picker.
		idleFor(5000);
		assertEquals("定位失败请手动选择", text(nearby, R.id.texttt));
		ListView cities = (ListView) nearby.findViewById(R.id.cityList);
		assertEquals("北京 上海 广东 河南", names(cities));
		pick(cities, "河南"); // 东莞市's id 4419 holds 41 too, but it is no city of 河南
		assertEquals("郑州市", names(cities));
		// Tapping the province tab returns the list to the provinces so another one can be picked.
		nearby.findViewById(R.id.province).performClick();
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
		// the district is looked up and the agencies nearest to it listed
		waitUntil(() -> nearby.findViewById(R.id.exListView) != null);
		ListView list = (ListView) nearby.findViewById(R.id.exListView);
		// Twelve rows again: header, a first page of 10 agencies, and footer.
		waitUntil(() -> list.getCount() == 12);
		assertEquals("深圳南山体验店", nearest(list, 1));
		assertFalse(nearby.isFinishing());
	}

	@Test
	public void aCityWithoutDistrictsIsLookedUpToo() {
		// No permission and no geocoder shadow, so both the location and the address lookup fail.
		NearbyActivity nearby = open();
		idleFor(5000);
		ListView cities = (ListView) nearby.findViewById(R.id.cityList);
		pick(cities, "广东");
		// This city has no districts, so picking it ends the choice at city level, and the label
		// has only two parts.
		pick(cities, "东莞市");
		assertFalse(nearby.isFinishing());
		assertEquals("广东-东莞市", text(nearby, R.id.locationTv));
		// Robolectric's Geocoder knows no place: the lookup answers with no address
		waitUntil(() -> "地址定位失败".equals(ShadowToast.getTextOfLatestToast()));

		// keys other than back are left to the system; back closes the screen
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// False means the activity left the volume key unhandled, and it stays open.
		assertFalse(nearby.dispatchKeyEvent(volume));
		assertFalse(nearby.isFinishing());
		nearby.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(nearby.isFinishing());
	}
}
