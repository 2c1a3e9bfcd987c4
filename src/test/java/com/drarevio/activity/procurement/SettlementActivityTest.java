/*
 * Checks the settlement screen opened from the purchase cart: address, freight, totals, choice of
 * payment, and where the saved order goes next. settle logs in, puts goods into the guest cart,
 * waits for the cart rows and builds SettlementActivity from the intent its settle button starts.
 * addressScreen opens the address list with request code 100. Results from the address and
 * add-address screens are fed back by hand, with receiveResult or answer, between a pause and a
 * resume of the settlement controller. The last test first deletes every server address for user 1
 * so the screen starts without one.
 */
package com.drarevio.activity.procurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.my.AddAdressActivity;
import com.drarevio.activity.my.MyAdressActivity;
import com.drarevio.activity.order.GoodsListingActivity;
import com.drarevio.data.GskApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class SettlementActivityTest extends ShopTestCase {

	/** Logs in with goods in the guest cart, opens the purchase list and its settle button's screen. */
	private static ActivityController<SettlementActivity> settle(String... cidAndNumber) {
		logIn();
		guestCart(cidAndNumber);
		ProcurementCartActivity cart = Robolectric.buildActivity(ProcurementCartActivity.class).setup().get();
		ListView rows = cart.findViewById(R.id.listview);
		// Arguments come in pairs, so two pairs mean 2 goods rows plus header and footer, a count
		// of 4.
		waitUntil(() -> rows.getCount() == cidAndNumber.length / 2 + 2); // the goods between header and footer
		cart.findViewById(R.id.btn_settlement).performClick();
		return Robolectric.buildActivity(SettlementActivity.class, shadowOf(cart).getNextStartedActivity()).setup();
	}

	/** The address screen the settlement opens, its list loaded. */
	private static MyAdressActivity addressScreen(SettlementActivity settle) {
		settle.findViewById(R.id.btn_address).performClick();
		Intent toAddress = shadowOf(settle).getNextStartedActivity();
		assertEquals("100", toAddress.getStringExtra("code"));
		MyAdressActivity address = Robolectric.buildActivity(MyAdressActivity.class, toAddress).setup().get();
		ListView list = address.findViewById(R.id.adresslist);
		// The address adapter has no header, so a count of 2 means two addresses.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		return address;
	}

	@Test
	public void depositOrderToChosenAddressOpensPaymentPage() throws Exception {
		ActivityController<SettlementActivity> controller = settle("1001", "20", "1003", "50");
		SettlementActivity settle = controller.get();
		// default address (Beijing, freight 8.00 a goods), goods 20 x 58.00 + 50 x 29.50, deposit 30% of the first
		waitUntil(() -> text(settle, R.id.tv_yunfei_number).equals("￥16.00"));
		assertEquals("东直门南大街5号", text(settle, R.id.tv_address));
		assertEquals("￥2635.00", text(settle, R.id.tv_prjce_number));
		assertEquals("共2种商品", text(settle, R.id.product_number_text));

		settle.findViewById(R.id.rl_order).performClick();
		GoodsListingActivity goods = started(settle, GoodsListingActivity.class);
		assertEquals("共2件", text(goods, R.id.title_right));

		controller.pause();
		MyAdressActivity address = addressScreen(settle);
		ListView list = address.findViewById(R.id.adresslist);
		// Position 1 is the second address, outside Beijing; choosing it finishes the address
		// screen with a result.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(address.isFinishing());
		shadowOf(settle).receiveResult(address.getIntent(), shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		controller.resume();
		waitUntil(() -> text(settle, R.id.tv_yunfei_number).equals("￥24.00"));
		assertEquals("科技园南路12号", text(settle, R.id.tv_address));
		// At the new address freight is 2 × 12.00 = 24.00, and 2635.00 + 24.00 = 2659.00 is due.
		assertEquals("￥2659.00", text(settle, R.id.tv_real_prjce));

		settle.findViewById(R.id.ll_btn_dingjin).performClick();
		// The deposit is 30% of 1160.00 = 348.00; freight is not added to it.
		assertEquals("￥348.00", text(settle, R.id.tv_real_prjce));
		type(settle, R.id.et_content, "下午送货");
		settle.findViewById(R.id.btn_save_order).performClick();
		waitUntil(settle::isFinishing);
		Intent toPay = next(settle, AlipayActivity.class);
		assertEquals("2", toPay.getStringExtra("payType"));
		// A deposit order goes to payment with payType 2 and orderStatus 3, while the saved order
		// reads status 1 on the server.
		assertEquals("3", toPay.getStringExtra("orderStatus"));

		JSONObject order = new JSONObject(post("/api/mobile/order.php?act=detail", "orderCode=" + toPay.getStringExtra("orderCode")));
		assertEquals("1", order.getString("orderStatus"));
		assertEquals("2", order.getString("payType"));
		assertEquals("下午送货", order.getString("postscript"));
		assertEquals("科技园南路12号", order.getString("address"));
		assertEquals("24.00", order.getString("freight"));
	}

	@Test
	public void deletedDefaultAddressIsReplacedOnReturnAndCashOnDeliverySaves() {
		ActivityController<SettlementActivity> controller = settle("1001", "20");
		SettlementActivity settle = controller.get();
		waitUntil(() -> text(settle, R.id.tv_yunfei_number).equals("￥8.00"));
		assertEquals("*20", text(settle, R.id.tv_number));
		assertEquals("￥58.00", text(settle, R.id.tv_price));

		// the user chooses cash on delivery, deletes the default address on the address screen and comes back
		// without choosing
		settle.findViewById(R.id.ll_btn_huodao).performClick();
		controller.pause();
		MyAdressActivity address = addressScreen(settle);
		address.findViewById(R.id.title_right_lay).performClick();
		ListView list = address.findViewById(R.id.adresslist);
		// The address list's long-click listener is called directly, and the popup it shows holds
		// the delete button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deletebtn).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Coming back cancelled, with no address chosen, must still replace the deleted default.
		shadowOf(settle).receiveResult(address.getIntent(), Activity.RESULT_CANCELED, null);
		controller.resume();
		// One goods row at the remaining address: 1 × 12.00 = 12.00.
		waitUntil(() -> text(settle, R.id.tv_yunfei_number).equals("￥12.00"));
		assertEquals("科技园南路12号", text(settle, R.id.tv_address));

		ShadowToast.reset();
		settle.findViewById(R.id.btn_save_order).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast()); // saved to the address shown
		assertTrue(settle.isFinishing());
		// Cash on delivery does not open payment; after saving, the screen finishes and
		// MainActivity is started.
		next(settle, MainActivity.class);
	}

	@Test
	public void withoutAnAddressTheBuyerAddsOneAndPaysOnline() throws Exception {
		JSONArray addresses = new JSONObject(post("/api/mobile/address.php?act=list", "userId=1")).getJSONArray("addressInfo");
		// The list from the server is used to delete every address the demo user has.
		for (int i = 0; i < addresses.length(); i++) { // the demo user has none left
			post("/api/mobile/address.php?act=del", "addressId=" + addresses.getJSONObject(i).getString("addressId"));
		}
		SettlementActivity settle = settle("1001", "20").get();
		assertEquals(View.VISIBLE, settle.findViewById(R.id.ll_add_address).getVisibility());
		// With no address there is no freight, so the total due is 20 × 58.00 = 1160.00 alone.
		assertEquals("￥1160.00", text(settle, R.id.tv_real_prjce));
		settle.findViewById(R.id.btn_save_order).performClick();
		assertEquals("请选择收获地址", ShadowToast.getTextOfLatestToast());

		// Single-slot arrays let follow hand back the request each screen was started with, so
		// answer can return the result for that request.
		IntentForResult[] asked = new IntentForResult[1];
		IntentForResult[] region = new IntentForResult[1];
		AddAdressActivity form = follow(settle, R.id.btn_add_address, AddAdressActivity.class, asked);
		assertEquals("100", asked[0].intent.getStringExtra("code"));
		type(form, R.id.name, "张三");
		type(form, R.id.telephonenum, "13912345678");
		ProvinceActivity picker = follow(form, R.id.adress, ProvinceActivity.class, region);
		pickRegion(picker, 2, 1, 1); // 广东 > 深圳市 > 南山区
		// The picked region goes back to the form on the request the form made; the settlement's
		// own request is answered only after the form finishes.
		answer(form, region[0], picker);
		type(form, R.id.adress_detail, "科技园南路88号");
		type(form, R.id.emsnum, "518057");
		form.findViewById(R.id.title_right_lay).performClick();
		waitUntil(form::isFinishing);
		answer(settle, asked[0], form);
		waitUntil(() -> text(settle, R.id.tv_yunfei_number).equals("￥12.00"));
		assertEquals("科技园南路88号", text(settle, R.id.tv_address));
		// The new address also becomes the application's login address, not only the one this
		// screen shows.
		assertEquals("科技园南路88号", ((GskApplication) settle.getApplication()).getLoginAdressInfo().getAddress());

		settle.findViewById(R.id.btn_save_order).performClick();
		waitUntil(settle::isFinishing);
		// Paying online gives orderStatus 2, where the deposit order above gave 3.
		assertEquals("2", next(settle, AlipayActivity.class).getStringExtra("orderStatus")); // online
	}
}
