/*
 * Tests the product page, BoutiqueMainActivity, opened with a brandId and sometimes a
 * BoutiqueMainFlag. It covers the page's texts, pictures and keys, the delivery-region dialog that
 * sets the freight, and the favourite, share, call and agency buttons. For adding to the cart, a
 * guest's adds go to the local cart table under an empty user id, while a logged-in user's adds go
 * to the server and are checked against stock. Going to the cart as a guest asks for login with
 * request 3000; after that the guest rows move to the server once and are removed locally, and the
 * last tests check those merges.
 */
package com.drarevio.activity.dayboutique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.event.EventDetailsActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.db.ShoppingCartDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class BoutiqueMainActivityTest extends ShopTestCase {

	/**
	 * Returns the controller so that a test can drive the lifecycle, for example stopping the page
	 * during a login and restarting it afterwards.
	 */
	private static ActivityController<BoutiqueMainActivity> open(String brandId, String flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoutiqueMainActivity.class);
		intent.putExtra("brandId", brandId);
		if (flag != null) {
			intent.putExtra("BoutiqueMainFlag", flag);
		}
		ActivityController<BoutiqueMainActivity> c = Robolectric.buildActivity(BoutiqueMainActivity.class, intent).setup();
		BoutiqueMainActivity bm = c.get();
		// Once the goods request is answered the page shows either its content or its no-data
		// layout, so waiting for either also covers unknown goods.
		waitUntil(() -> bm.findViewById(R.id.ll_root).getVisibility() == View.VISIBLE
				|| bm.findViewById(R.id.rl_not_data).getVisibility() == View.VISIBLE);
		return c;
	}

	/**
	 * Confirms the add-to-cart dialog. The picture's flight to the cart repeats its fade for ever, which
	 * Robolectric's looper would play for ever: the test stops it.
	 */
	private static void confirm(BoutiqueMainActivity bm, Dialog dialog) {
		dialog.findViewById(R.id.positiveButton).performClick();
		// Must run right after the tap that starts the animation, before the looper runs again.
		bm.findViewById(R.id.iv_logo).clearAnimation();
	}

	/** Chooses a quantity in the add-to-cart dialog and confirms. */
	private static void addToCart(BoutiqueMainActivity bm, String quantity) {
		bm.findViewById(R.id.btn_add_shoppingcart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ordercount)).setText(quantity);
		confirm(bm, dialog);
	}

	/** The purchase list the product page opened: the guest's goods are on the server, each once. */
	private void cartHoldsTheGuestGoods(BoutiqueMainActivity bm) throws Exception {
		// Builds the cart screen the page last started and waits for its two rows. The server must
		// hold 12 of 1001 and 50 of 1003, exactly the amounts added, so a merge that ran twice
		// would show doubled quantities.
		ProcurementCartActivity cart = started(bm, ProcurementCartActivity.class);
		waitUntil(() -> rows(cart.findViewById(R.id.listview)).getCount() == 2);
		assertEquals(Map.of("1001", 12, "1003", 50), serverCart());
	}

	@Test
	public void productDetailShowsTheGoodsAndOpensItsPictures() {
		BoutiqueMainActivity bm = open("1001", null).get();
		assertEquals("商品详情", text(bm, R.id.title_center));
		assertEquals("岭南凉茶 310ml×24罐", text(bm, R.id.tv_commodity_name));
		assertEquals("￥50.00", text(bm, R.id.tv_hdj_number));
		assertEquals("市场价：￥72.00", text(bm, R.id.pf));
		assertEquals("500箱", text(bm, R.id.kc_number));
		assertEquals("广州岭南食品有限公司", text(bm, R.id.gs_name));
		assertEquals("￥58.00", text(bm, R.id.topprice1));
		assertEquals("10箱起邮", text(bm, R.id.topcount1));
		assertEquals("￥52.00", text(bm, R.id.topprice3));
		assertEquals(View.VISIBLE, bm.findViewById(R.id.comimgtrue).getVisibility());

		ViewPager pager = (ViewPager) bm.findViewById(R.id.daybou_vp);
		// The page has three pictures; the viewer opened by the first one pages through the same
		// three.
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent images = shadowOf(bm).getNextStartedActivity();
		CommodityImagesActivity viewer = Robolectric.buildActivity(CommodityImagesActivity.class, images).setup().get();
		assertEquals(3, ((ViewPager) viewer.findViewById(R.id.vp_images)).getAdapter().getCount());

		// other keys go on to the system: a volume key is not taken and the page stays
		assertFalse(bm.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(bm.isFinishing());

		// the hardware back key leads to the main screen
		bm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts MainActivity and finishes the page, rather than only closing it.
		next(bm, MainActivity.class);
		assertTrue(bm.isFinishing());
	}

	@Test
	public void titleFollowsTheHomeButtonAndUnknownGoodsShowNoData() {
		// Flag 1 gives the page another title, hides the tier-price rows and labels the price line
		// as a wholesale price instead of a market price.
		BoutiqueMainActivity today = open("1003", "1").get();
		assertEquals("今日好货", text(today, R.id.title_center));
		assertEquals(View.GONE, today.findViewById(R.id.topPriceLay).getVisibility());
		assertEquals("批发价：￥29.50", text(today, R.id.pf));

		// The server does not know goods 9999, so only the no-data layout shows.
		BoutiqueMainActivity none = open("9999", null).get();
		assertEquals(View.VISIBLE, none.findViewById(R.id.rl_not_data).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.ll_root).getVisibility());
	}

	/** Picks a region in the dialog the product page opens and hands its answer back. */
	private static void pickRegion(BoutiqueMainActivity bm, int provinceRow, int cityRow) {
		bm.findViewById(R.id.rl_address_dep).performClick();
		Intent picker = shadowOf(bm).getNextStartedActivityForResult().intent;
		ProvinceDdialogActivity dialog = Robolectric.buildActivity(ProvinceDdialogActivity.class, picker).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// Row k is list position k + 1 because the list starts with a header row. Row 0 is never
		// tapped, because the first row is already checked when a level opens, so 0 means
		// accepting that default.
		if (provinceRow > 0) {
			list.performItemClick(null, provinceRow + 1, provinceRow + 1);
		}
		dialog.findViewById(R.id.btn_next).performClick();
		if (cityRow > 0) {
			list.performItemClick(null, cityRow + 1, cityRow + 1);
		}
		dialog.findViewById(R.id.btn_city_next).performClick();
		// The district level is always accepted as offered, so its first entry is the one
		// returned.
		dialog.findViewById(R.id.btn_country_next).performClick();
		assertTrue(dialog.isFinishing());
		// The picker's result code and Intent go back to the page's onActivityResult.
		shadowOf(bm).receiveResult(picker, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	@Test
	public void deliveryRegionSetsTheFreight() {
		BoutiqueMainActivity bm = open("1002", null).get();
		assertEquals("北京市>北京市>东城区", text(bm, R.id.tv_address_province));

		// Province row 2 and city row 1; the freight for the new region comes from the server, so
		// its text is waited for.
		pickRegion(bm, 2, 1);
		assertEquals("广东>深圳市>福田区", text(bm, R.id.tv_address_province));
		waitUntil(() -> text(bm, R.id.tv_cost_number).equals("6.00"));

		// the first province is checked when the dialog opens: accepting it prices Beijing
		pickRegion(bm, 0, 0);
		assertEquals("北京>北京市>东城区", text(bm, R.id.tv_address_province));
		waitUntil(() -> text(bm, R.id.tv_cost_number).equals("4.00"));

		bm.findViewById(R.id.rl_address_dep).performClick();
		Intent picker = shadowOf(bm).getNextStartedActivityForResult().intent;
		ProvinceDdialogActivity dialog = Robolectric.buildActivity(ProvinceDdialogActivity.class, picker).setup().get();
		// Closing the dialog finishes it without a choice, and the region and freight stay as they
		// were.
		dialog.findViewById(R.id.btn_close).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(bm).receiveResult(picker, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("北京>北京市>东城区", text(bm, R.id.tv_address_province));
		assertEquals("4.00", text(bm, R.id.tv_cost_number));

		// 河南 (41): 郑州市 (4101) is its only city, 东莞市 (4419) is not one
		bm.findViewById(R.id.rl_address_dep).performClick();
		dialog = Robolectric.buildActivity(ProvinceDdialogActivity.class, shadowOf(bm).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// Position 4 is province row 3; at the city level, one row remains once the header and
		// footer are subtracted.
		list.performItemClick(null, 4, 4);
		dialog.findViewById(R.id.btn_next).performClick();
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}

	@Test
	public void tappingARegionsMarkChoosesThatRegion() {
		BoutiqueMainActivity bm = open("1002", null).get();
		bm.findViewById(R.id.rl_address_dep).performClick();
		Intent picker = shadowOf(bm).getNextStartedActivityForResult().intent;
		ProvinceDdialogActivity dialog = Robolectric.buildActivity(ProvinceDdialogActivity.class, picker).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.listview);
		// Adapter position 3 is province row 2; tapping its radio mark chooses it just as tapping
		// the row would, and the city and district levels keep their first entries.
		list.getAdapter().getView(3, null, list).findViewById(R.id.rb_select).performClick(); // 广东
		dialog.findViewById(R.id.btn_next).performClick();
		dialog.findViewById(R.id.btn_city_next).performClick();
		dialog.findViewById(R.id.btn_country_next).performClick();
		assertEquals("广东>广州市>越秀区", shadowOf(dialog).getResultIntent().getStringExtra("address"));
		// The result carries both the address text and the province code.
		assertEquals("440000", shadowOf(dialog).getResultIntent().getStringExtra("provinceId"));
	}

	@Test
	public void favouriteNeedsLoginAndTogglesShareCallAndAgency() {
		ActivityController<BoutiqueMainActivity> c = open("1001", null);
		BoutiqueMainActivity bm = c.get();
		bm.findViewById(R.id.collect).performClick();
		// A guest who taps favourite is sent to the login screen instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(bm).getNextStartedActivity().getComponent().getClassName());
		// The page is stopped around logIn, as when leaving for the login screen; restarting it
		// brings it back as the logged-in user, still showing its content.
		c.pause().stop();
		logIn();
		c.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bm.findViewById(R.id.rl_not_data).getVisibility());

		bm.findViewById(R.id.collect).performClick();
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// A page opened afresh shows the pressed favourite icon, so the favourite was stored for
		// this user.
		BoutiqueMainActivity again = open("1001", null).get();
		assertEquals(R.drawable.c_tool_collectpress_icon,
				shadowOf(again.findViewById(R.id.collect).getBackground()).getCreatedFromResId());
		// A second tap on a favourite removes it.
		again.findViewById(R.id.collect).performClick();
		waitUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		again.findViewById(R.id.title_right_lay).performClick();
		shareOnTheFirstPlatform();

		again.findViewById(R.id.phonebtn).performClick();
		// phonebtn starts a call Intent straight to the supplier's number.
		Intent call = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:020-81234567", call.getDataString());
		// btn_phone starts no call here and shows a toast instead.
		again.findViewById(R.id.btn_phone).performClick();
		assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", ShadowToast.getTextOfLatestToast());

		again.findViewById(R.id.btn_lockhuo).performClick();
		// The agency details are fetched before the screen starts, so the wait is for the start
		// itself.
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent agency = shadowOf(again).getNextStartedActivity();
		assertEquals(EventDetailsActivity.class.getName(), agency.getComponent().getClassName());
		assertTrue(agency.getStringExtra("addDetail").contains("广州天河体验店"));
	}

	@Test
	public void addToCartGoesToTheGuestCartOrTheServerOnce() throws Exception {
		BoutiqueMainActivity guest = open("1003", null).get();
		guest.findViewById(R.id.btn_add_shoppingcart).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// From a starting quantity of 1, up, up, down gives 1 + 1 + 1 - 1 = 2.
		dialog.findViewById(R.id.upbtn).performClick();
		dialog.findViewById(R.id.upbtn).performClick();
		dialog.findViewById(R.id.downbtn).performClick();
		assertEquals("2", ((EditText) dialog.findViewById(R.id.ordercount)).getText().toString());
		confirm(guest, dialog);
		ShoppingCartDao dao = new ShoppingCartDao(guest);
		// Guest rows are looked up by the empty user id together with the goods id.
		assertEquals("2", dao.getItemById("", "1003").getNumber());
		addToCart(guest, "3");
		// A second add of the same goods adds to its row: 2 + 3 = 5, still a single row, which the
		// badge counts as 1.
		assertEquals("5", dao.getItemById("", "1003").getNumber());
		assertEquals(1, dao.getSumNum(""));
		assertEquals("1", text(guest, R.id.tv_count));

		logIn();
		BoutiqueMainActivity bm = open("1003", null).get();
		addToCart(bm, "60");
		// The server add is asynchronous, so the test waits until the badge shows 1.
		waitUntil(() -> "1".equals(text(bm, R.id.tv_count)) && bm.findViewById(R.id.tv_count).isShown());
		assertEquals(Integer.valueOf(60), serverCart().get("1003"));

		// the quantity already in the cart plus the new one may not pass the stock (1000)
		addToCart(bm, "941");
		// 60 already in the cart plus 941 makes 1001, one more than the stock, so the add is
		// refused with a toast and the server quantity stays 60.
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(60), serverCart().get("1003"));
	}

	@Test
	public void aLoggedInAddKeepsTheGuestRowsForTheCartToMerge() {
		// The guest adds 12 of 1001 before logging in.
		addToCart(open("1001", null).get(), "12");
		logIn();
		BoutiqueMainActivity bm = open("1003", null).get();
		addToCart(bm, "50");
		waitUntil(() -> "1".equals(text(bm, R.id.tv_count)) && bm.findViewById(R.id.tv_count).isShown());
		// The logged-in add leaves the guest row in place, so a later merge still finds it.
		assertEquals("12", new ShoppingCartDao(bm).getItemById("", "1001").getNumber());
	}

	@Test
	public void goToCartLogsTheGuestInAndMergesTheGuestCart() throws Exception {
		addToCart(open("1001", null).get(), "12");
		BoutiqueMainActivity bm = open("1003", null).get();
		addToCart(bm, "50");

		// As a guest, going to the cart asks for login with request code 3000 instead of opening
		// the cart.
		bm.findViewById(R.id.btn_go_shoppingcart).performClick();
		IntentForResult login = shadowOf(bm).getNextStartedActivityForResult();
		assertEquals(3000, login.requestCode);
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		logInFor(bm, login);
		cartHoldsTheGuestGoods(bm);
		// After the merge no guest rows remain.
		assertEquals(0, new ShoppingCartDao(bm).getSumNum(""));
	}

	@Test
	public void guestRowsLeftAfterALoginElsewhereMergeOnceUnderTheirOwnGoods() throws Exception {
		addToCart(open("1001", null).get(), "12");
		ActivityController<BoutiqueMainActivity> c = open("1003", null);
		addToCart(c.get(), "50");
		// The login happens while the page is stopped, so the page never takes the request-3000
		// path.
		c.pause().stop();
		logIn();
		c.restart().start().resume();
		BoutiqueMainActivity bm = c.get();

		// Now logged in, the cart button opens the cart directly, and the cart merges the leftover
		// guest rows.
		bm.findViewById(R.id.btn_go_shoppingcart).performClick();
		cartHoldsTheGuestGoods(bm);
		// The merged guest row is gone, so a second merge cannot add it again.
		assertNull(new ShoppingCartDao(bm).getItemById("", "1001"));
	}
}
