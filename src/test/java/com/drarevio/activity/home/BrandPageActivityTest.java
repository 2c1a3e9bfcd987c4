/*
 * Tests the featured-supplier page reached from the first supplier tile on the home screen. The
 * test pages through that supplier's goods with the footer, opens one product and shares the page.
 * It reuses HomeActivityTest's static openHome and header helpers, so the home screen must be
 * filled before the tile is tapped.
 */
package com.drarevio.activity.home;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BrandPageActivityTest extends ShopTestCase {

	@Test
	public void featuredSupplierListsItsGoodsPageByPageAndShares() {
		server.addGoods("1001", 10); // the first supplier now has 12 goods: two pages of 10
		HomeActivity home = HomeActivityTest.openHome(Robolectric.buildActivity(MainActivity.class).setup().get());
		// new_locat_img1 is the first supplier's tile, the one that the goods added above belong
		// to.
		HomeActivityTest.header(home).findViewById(R.id.new_locat_img1).performClick();
		BrandPageActivity brand = Robolectric.buildActivity(BrandPageActivity.class, next(home, BrandPageActivity.class))
				.setup().get();
		ListView list = (ListView) brand.findViewById(R.id.listview);
		// Only the first page of 10 of the 12 goods is loaded at first.
		waitUntil(() -> rows(list).getCount() == 10);
		assertEquals("广州岭南食品有限公司", text(brand, R.id.title_center));
		View first = list.getAdapter().getView(2, null, list); // after the pull header and the cover
		assertEquals("岭南凉茶 310ml×24罐", text(first, R.id.itemtitle));
		assertEquals("￥58.00", text(first, R.id.itemwholesalePrice));

		// the load-more footer: page 2 is added below page 1, then there is no more
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		idleFor(2000);
		waitUntil(() -> rows(list).getCount() == 12);
		// Index 0 is the pull header and index 1 is the cover, so the 12 goods sit at indexes 2 to
		// 13; index 13 is the 12th good, which is the 10th added one.
		assertEquals("岭南凉茶 310ml×24罐 10", text(list.getAdapter().getView(13, null, list), R.id.itemtitle));
		// The same footer view is tapped again; with all 12 goods loaded there is no third page,
		// so the toast appears instead.
		footer.performClick();
		idleFor(0);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// Index 3 is the second good, which carries brandId 1002.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		assertEquals("1002", next(brand, BoutiqueMainActivity.class).getStringExtra("brandId"));

		brand.findViewById(R.id.title_right).performClick();
		// The share button opens the platform chooser, and the ShopTestCase helper picks the first
		// platform in it.
		shareOnTheFirstPlatform();
	}
}
