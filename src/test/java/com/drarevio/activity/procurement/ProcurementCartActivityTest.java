/*
 * Checks the purchase cart: guest goods moved to the server cart, selection and totals, editing
 * quantities, deletion and the data handed to settlement. Each test fills a cart, either the guest
 * cart or the server cart through inCart, and then opens the purchase tab with openPurchaseTab.
 * tap runs the main looper after every click, so work the click posts has run before the next
 * assertion. row finds a row by its title among the list's visible children. Rows are therefore
 * looked up again after any tap that may rebuild them.
 */
package com.drarevio.activity.procurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.PurchaseGls;
import com.drarevio.entity.Settlement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ProcurementCartActivityTest extends ShopTestCase {

	/** The demo user's cart on the server starts with these goods. */
	private void inCart(String goodsList) throws Exception {
		// userId 1 is the user logIn signs in; goodsList is a JSON array of brandId and num pairs.
		post("/api/mobile/purchase.php?act=add", "userId=1&goodsList=" + goodsList);
	}

	/** Logs in, taps the purchase tab and starts the Intent MainActivity put in that tab. */
	private static ProcurementCartActivity openPurchaseTab() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.purchase_order).performClick();
		// The tap must have made the purchase tag current before openTab reads that tab's intent.
		assertEquals("PurchaseOrderActivity", main.getTabHost().getCurrentTabTag());
		ProcurementCartActivity cart = openTab(main, "PurchaseOrderActivity", ProcurementCartActivity.class);
		ListView list = (ListView) cart.findViewById(R.id.listview);
		// The wait ends either on the empty-cart layout or on any row beyond header and footer, so
		// empty and filled carts both return.
		waitUntil(() -> cart.findViewById(R.id.rl_root1).getVisibility() == View.VISIBLE
				|| list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Idling afterwards lets the list lay out its children, which row reads.
		shadowOf(Looper.getMainLooper()).idle();
		return cart;
	}

	private static View row(ProcurementCartActivity cart, String title) {
		ListView list = (ListView) cart.findViewById(R.id.listview);
		// Only children on screen are searched, so a row scrolled out of view is not found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_dep);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		fail("no row " + title);
		// Never reached, since fail throws; the return only satisfies the compiler.
		return null;
	}

	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void purchaseTabPushesGuestRowsSelectsAndSettles() throws Exception {
		guestCart("1001", "20", "1003", "50");
		ProcurementCartActivity cart = openPurchaseTab();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_root2).getVisibility());
		// The local guest cart is empty once its goods have gone to the server.
		assertEquals(0, new ShoppingCartDao(cart).getSumNum(""));
		assertEquals(Map.of("1001", 20, "1003", 50), serverCart());
		// every row starts selected: 20 × 58.00 + 50 × 29.50, saving 20 × 14.00 + 50 × 29.50
		assertEquals("总计 ￥ 2635.00元", text(cart, R.id.tv_sum));
		assertEquals("为您节省：1755.00元", text(cart, R.id.tv_sum_number));
		assertEquals("去结算(70)", text(cart, R.id.btn_settlement));

		tap(row(cart, "加厚不锈钢保温杯 500ml").findViewById(R.id.btnSelect));
		assertEquals("总计 ￥ 1160.00元", text(cart, R.id.tv_sum));
		// Deselecting the 50 cups leaves only 20 × 58.00 = 1160.00 and a count of 20.
		assertEquals("去结算(20)", text(cart, R.id.btn_settlement));
		// The first btn_select tap selects all (70 again) and the second clears all, leaving 0.00.
		tap(cart.findViewById(R.id.btn_select));
		assertEquals("去结算(70)", text(cart, R.id.btn_settlement));
		tap(cart.findViewById(R.id.btn_select));
		assertEquals("总计 ￥ 0.00元", text(cart, R.id.tv_sum));
		tap(cart.findViewById(R.id.btn_settlement));
		// With nothing selected, settling starts nothing.
		assertNull(shadowOf(cart).getNextStartedActivity());
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.rl_item));
		assertEquals("1001", next(cart, BoutiqueMainActivity.class).getStringExtra("brandId"));

		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.btnSelect));
		tap(cart.findViewById(R.id.btn_settlement));
		Intent settle = next(cart, SettlementActivity.class);
		assertEquals("1160.00", settle.getStringExtra("strSumPrice"));
		// countm is the number of selected rows, 1 here, not the 20 units.
		assertEquals("1", settle.getStringExtra("countm"));
		assertTrue(settle.getStringExtra("productJson").contains("\"brandId\":\"1001\""));
		assertTrue(settle.getStringExtra("json").contains("\"comNum\":\"20\""));
	}

	@Test
	public void editedQuantitiesAndDeletionsReachTheServer() throws Exception {
		inCart("[{\"brandId\":\"1001\",\"num\":\"10\"},{\"brandId\":\"1003\",\"num\":\"50\"}]");
		ProcurementCartActivity cart = openPurchaseTab();

		tap(cart.findViewById(R.id.tv_edit));
		assertEquals("完成", text(cart, R.id.tv_edit));
		// not below the minimum order (10)
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.iv_jian));
		assertEquals("不能小于起批量", ShadowToast.getTextOfLatestToast());
		// Plus takes the tea to 11; typing 60 sets the cups, so the count becomes 11 + 60 = 71.
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.iv_add));
		((EditText) row(cart, "加厚不锈钢保温杯 500ml").findViewById(R.id.et_price)).setText("60");
		// Leaving edit mode is what sends the edited quantities; the server cart is polled until
		// it matches.
		tap(cart.findViewById(R.id.tv_edit));
		assertEquals("编辑", text(cart, R.id.tv_edit));
		Map<String, Integer> expected = Map.of("1001", 11, "1003", 60);
		waitUntil(() -> {
			try {
				return expected.equals(serverCart());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		waitUntil(() -> "去结算(71)".equals(text(cart, R.id.btn_settlement)));

		tap(cart.findViewById(R.id.tv_edit));
		tap(row(cart, "加厚不锈钢保温杯 500ml").findViewById(R.id.btnSelect));
		tap(cart.findViewById(R.id.btn_delete));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		// Deleting the 11 teas leaves the cups alone: 60 units.
		waitUntil(() -> "去结算(60)".equals(text(cart, R.id.btn_settlement)));
		assertEquals(Map.of("1003", 60), serverCart());

		tap(cart.findViewById(R.id.tv_edit));
		// With the cups still selected from the last step, deleting empties the cart and shows the
		// empty layout with its back-home button.
		tap(cart.findViewById(R.id.btn_delete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> cart.findViewById(R.id.rl_root1).getVisibility() == View.VISIBLE);
		assertEquals(Map.of(), serverCart());
		tap(cart.findViewById(R.id.btn_back_home));
		next(cart, MainActivity.class);
	}

	@Test
	public void settlementGetsThePicturesOfTheSelectedRowsWhereverTheyStand() throws Exception {
		inCart("[{\"brandId\":\"1001\",\"num\":\"10\"},{\"brandId\":\"1002\",\"num\":\"20\"},"
				+ "{\"brandId\":\"1003\",\"num\":\"50\"},{\"brandId\":\"1004\",\"num\":\"500\"}]");
		ProcurementCartActivity cart = openPurchaseTab();
		// The cart opens with every row selected, so this tap clears them all.
		tap(cart.findViewById(R.id.btn_select)); // none selected
		tap(row(cart, "瓦楞纸包装箱 五层特硬").findViewById(R.id.btnSelect)); // the fourth row alone
		tap(cart.findViewById(R.id.btn_settlement));
		Settlement settlement = JsonUtil.json2Bean(shadowOf(cart).getNextStartedActivity().getStringExtra("json"), Settlement.class);
		// Only the fourth row is selected, so settlement carries its one picture and its title,
		// though three rows stand above it.
		assertEquals(1, settlement.getListImages().size());
		assertEquals("瓦楞纸包装箱 五层特硬", settlement.getComTitle());

		// a row without a market price counts it as 0, as select-all does
		PurchaseGls tea = (PurchaseGls) rows((ListView) cart.findViewById(R.id.listview)).getItem(0);
		assertEquals("1001", tea.getBrandId());
		tea.setMarketPrice("");
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.btnSelect));
		// The tea's 10 × 58.00 = 580.00 is added to the box row's 600.00, giving 1180.00 without
		// failing on the blank price.
		assertEquals("总计 ￥ 1180.00元", text(cart, R.id.tv_sum));
	}

	@Test
	public void plusAndMinusOnAnEmptiedQuantityCountFromTheRowsQuantity() throws Exception {
		inCart("[{\"brandId\":\"1001\",\"num\":\"10\"}]");
		ProcurementCartActivity cart = openPurchaseTab();
		tap(cart.findViewById(R.id.tv_edit));
		View tea = row(cart, "岭南凉茶 310ml×24罐");
		((EditText) tea.findViewById(R.id.et_price)).setText("");
		// Plus on an emptied field counts from the row's stored quantity, 10, giving 11.
		tap(tea.findViewById(R.id.iv_add));
		tea = row(cart, "岭南凉茶 310ml×24罐");
		assertEquals("11", text(tea, R.id.et_price));
		((EditText) tea.findViewById(R.id.et_price)).setText("");
		// Minus on the emptied field counts from the stored 11, giving 10.
		tap(tea.findViewById(R.id.iv_jian));
		assertEquals("10", text(row(cart, "岭南凉茶 310ml×24罐"), R.id.et_price));
	}
}
