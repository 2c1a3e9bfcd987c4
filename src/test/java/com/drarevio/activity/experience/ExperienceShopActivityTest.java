/*
 * Tests the experience-shop screen as NearbyActivity opens it, against the test server that
 * ShopTestCase provides. The first test follows one shop from its header and first page of goods
 * to the product, the load-more footer and the event-details screen. The second test makes a
 * load-more request fail, then restores the server and checks that the same page is requested
 * again rather than skipped.
 */
package com.drarevio.activity.experience;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.event.EventDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ExperienceShopActivityTest extends ShopTestCase {

	@Test
	public void anExperienceShopShowsItsGoodsAndDetails() {
		// as NearbyActivity opens the shop of a tapped agency
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceShopActivity.class);
		intent.putExtra("intenttype", "1");
		intent.putExtra("baseId", "1");
		// setup() takes the activity through create, start and resume, so the shop request is
		// already under way when the list is looked up.
		ExperienceShopActivity shop = Robolectric.buildActivity(ExperienceShopActivity.class, intent).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.showListView);
		waitUntil(() -> list.getAdapter().getCount() == 7); // pull header, shop header, 4 goods, footer
		// Adapter index 0 is the pull-to-refresh header, so the shop's own header is at index 1.
		View header = list.getAdapter().getView(1, null, list);
		assertEquals("体验店", text(shop, R.id.title_center));
		assertEquals("广州天河体验店", text(header, R.id.procure_name_text));
		assertEquals("36", text(header, R.id.number_text));
		assertEquals("广东省广州市天河区", text(header, R.id.address_text));
		assertEquals("重点行业：食品饮料、家居百货", text(header, R.id.industry_name));
		ImageView picture = (ImageView) shop.findViewById(R.id.mark_image);
		// The shop picture arrives separately from the list data, so it gets its own wait.
		waitUntil(() -> picture.getDrawable() != null);
		View first = list.getAdapter().getView(2, null, list);
		assertEquals("岭南凉茶 310ml×24罐", text(first, R.id.product_name));
		assertEquals("9折", text(first, R.id.discount_text));
		assertEquals("￥58.00", text(first, R.id.batch_number));
		assertEquals("10箱起批", text(first, R.id.fb_num));
		// The second goods row (index 3) has no discount, and its discount label is hidden with
		// GONE rather than left empty.
		assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.discount_text).getVisibility());

		list.getAdapter().getView(6, null, list).performClick(); // one page only
		// The load-more footer acts after a delay, so the clock is advanced before the toast is
		// read.
		idleFor(1000);
		assertEquals("没有更多商品", ShadowToast.getTextOfLatestToast());

		// Position 2 is the first goods row, which carries brandId 1001.
		list.performItemClick(first, 2, 2);
		Intent product = shadowOf(shop).getNextStartedActivity();
		assertEquals(BoutiqueMainActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1001", product.getStringExtra("brandId"));

		// The header's position area opens the details intent; that intent is then used to build
		// EventDetailsActivity, so the test checks that the details screen renders the same shop.
		header.findViewById(R.id.position_click).performClick();
		Intent details = shadowOf(shop).getNextStartedActivity();
		assertEquals("1", details.getStringExtra("pagetype"));
		EventDetailsActivity event = Robolectric.buildActivity(EventDetailsActivity.class, details).setup().get();
		assertEquals("广州天河体验店", text(event, R.id.position_title));
		assertEquals("负责人：陈经理", text(event, R.id.thehead));
		assertEquals("固话：020-38880000", text(event, R.id.fixlinenum));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() {
		server.addGoods("1001", 7); // 11 goods: two pages
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExperienceShopActivity.class);
		intent.putExtra("intenttype", "1");
		intent.putExtra("baseId", "1");
		ExperienceShopActivity shop = Robolectric.buildActivity(ExperienceShopActivity.class, intent).setup().get();
		ListView list = (ListView) shop.findViewById(R.id.showListView);
		// 13 rows are the pull header, the shop header, the first page of 10 goods and the footer.
		waitUntil(() -> list.getAdapter().getCount() == 13);
		// The working server address is saved so that it can be restored after the simulated
		// outage.
		String up = System.getProperty("shop.server");
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the network is down
		list.getAdapter().getView(12, null, list).performClick();
		idleFor(1000);
		// Lets the failing page-2 request finish before the server comes back.
		answerAll();
		System.setProperty("shop.server", up);
		// Index 12 is still the footer because the failed page added nothing.
		list.getAdapter().getView(12, null, list).performClick();
		idleFor(1000);
		// 14 rows means exactly the one missing good was added: 11 goods plus the three fixed
		// rows.
		waitUntil(() -> list.getAdapter().getCount() == 14);
		// Index 12 is now goods row 10 counted from zero (indexes 2 to 12), which is the 11th
		// good, and the 11th good is the 7th added one.
		assertEquals("岭南凉茶 310ml×24罐 7", text(list.getAdapter().getView(12, null, list), R.id.product_name));
	}
}
