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
import android.widget.TabHost;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.common.util.JsonUtil;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.Settlement;
import com.drarevio.entity.ShoppingCart;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ProcurementCartActivityTest extends ShopTestCase {

	/** A purchase.php call of the demo user (userId 1) straight to the server stand-in. */
	private JsonObject purchase(String act, String goodsList) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/api/mobile/purchase.php?act=" + act).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userId=1&code=0&goodsList=" + goodsList).getBytes(StandardCharsets.UTF_8));
		}
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
	}

	private Map<String, Integer> serverCart() throws Exception {
		Map<String, Integer> cart = new HashMap<>();
		purchase("list", "").getAsJsonArray("goodsList").forEach(e -> cart.put(
				e.getAsJsonObject().get("brandId").getAsString(), e.getAsJsonObject().get("num").getAsInt()));
		return cart;
	}

	/** Logs in, taps the purchase tab and starts the Intent MainActivity put in that tab. */
	private static ProcurementCartActivity openPurchaseTab() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.purchase_order).performClick();
		TabHost tabs = main.getTabHost();
		assertEquals("PurchaseOrderActivity", tabs.getCurrentTabTag());
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("PurchaseOrderActivity")).getContentAsIntent();
		ProcurementCartActivity cart = Robolectric.buildActivity(ProcurementCartActivity.class, intent).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.listview);
		waitUntil(() -> cart.findViewById(R.id.rl_root1).getVisibility() == View.VISIBLE
				|| list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		return cart;
	}

	private static View row(ProcurementCartActivity cart, String title) {
		ListView list = (ListView) cart.findViewById(R.id.listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_dep);
			if (t != null && title.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		fail("no row " + title);
		return null;
	}

	private static String text(ProcurementCartActivity cart, int id) {
		return ((TextView) cart.findViewById(id)).getText().toString();
	}

	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void purchaseTabPushesGuestRowsSelectsAndSettles() throws Exception {
		ShoppingCartDao dao = new ShoppingCartDao(RuntimeEnvironment.getApplication());
		for (String[] line : new String[][] {{"1001", "20"}, {"1003", "50"}}) {
			ShoppingCart guest = new ShoppingCart();
			guest.setUser_id("");
			guest.setCid(line[0]);
			guest.setNumber(line[1]);
			dao.add(guest);
		}
		ProcurementCartActivity cart = openPurchaseTab();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.rl_root2).getVisibility());
		assertEquals(0, dao.getSumNum(""));
		Map<String, Integer> expected = new HashMap<>();
		expected.put("1001", 20);
		expected.put("1003", 50);
		assertEquals(expected, serverCart());
		// every row starts selected: 20 × 58.00 + 50 × 29.50, saving 20 × 14.00 + 50 × 29.50
		assertEquals("总计 ￥ 2635.00元", text(cart, R.id.tv_sum));
		assertEquals("为您节省：1755.00元", text(cart, R.id.tv_sum_number));
		assertEquals("去结算(70)", text(cart, R.id.btn_settlement));

		tap(row(cart, "加厚不锈钢保温杯 500ml").findViewById(R.id.btnSelect));
		assertEquals("总计 ￥ 1160.00元", text(cart, R.id.tv_sum));
		assertEquals("去结算(20)", text(cart, R.id.btn_settlement));
		tap(cart.findViewById(R.id.btn_select));
		assertEquals("去结算(70)", text(cart, R.id.btn_settlement));
		tap(cart.findViewById(R.id.btn_select));
		assertEquals("总计 ￥ 0.00元", text(cart, R.id.tv_sum));
		tap(cart.findViewById(R.id.btn_settlement));
		assertNull(shadowOf(cart).getNextStartedActivity());

		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.btnSelect));
		tap(cart.findViewById(R.id.btn_settlement));
		Intent settle = shadowOf(cart).getNextStartedActivity();
		assertEquals(SettlementActivity.class.getName(), settle.getComponent().getClassName());
		assertEquals("1160.00", settle.getStringExtra("strSumPrice"));
		assertEquals("1", settle.getStringExtra("countm"));
		assertTrue(settle.getStringExtra("productJson").contains("\"brandId\":\"1001\""));
		assertTrue(settle.getStringExtra("json").contains("\"comNum\":\"20\""));
	}

	@Test
	public void editedQuantitiesAndDeletionsReachTheServer() throws Exception {
		purchase("add", "[{\"brandId\":\"1001\",\"num\":\"10\"},{\"brandId\":\"1003\",\"num\":\"50\"}]");
		ProcurementCartActivity cart = openPurchaseTab();

		tap(cart.findViewById(R.id.tv_edit));
		assertEquals("完成", text(cart, R.id.tv_edit));
		// not below the minimum order (10)
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.iv_jian));
		assertEquals("不能小于起批量", ShadowToast.getTextOfLatestToast());
		tap(row(cart, "岭南凉茶 310ml×24罐").findViewById(R.id.iv_add));
		((EditText) row(cart, "加厚不锈钢保温杯 500ml").findViewById(R.id.et_price)).setText("60");
		tap(cart.findViewById(R.id.tv_edit));
		assertEquals("编辑", text(cart, R.id.tv_edit));
		Map<String, Integer> expected = new HashMap<>();
		expected.put("1001", 11);
		expected.put("1003", 60);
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
		waitUntil(() -> "去结算(60)".equals(text(cart, R.id.btn_settlement)));
		assertEquals(Map.of("1003", 60), serverCart());

		tap(cart.findViewById(R.id.tv_edit));
		tap(cart.findViewById(R.id.btn_delete));
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> cart.findViewById(R.id.rl_root1).getVisibility() == View.VISIBLE);
		assertEquals(Map.of(), serverCart());
		tap(cart.findViewById(R.id.btn_back_home));
		assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settlementGetsThePicturesOfTheSelectedRowsWhereverTheyStand() throws Exception {
		purchase("add", "[{\"brandId\":\"1001\",\"num\":\"10\"},{\"brandId\":\"1002\",\"num\":\"20\"},"
				+ "{\"brandId\":\"1003\",\"num\":\"50\"},{\"brandId\":\"1004\",\"num\":\"500\"}]");
		ProcurementCartActivity cart = openPurchaseTab();
		tap(cart.findViewById(R.id.btn_select)); // none selected
		tap(row(cart, "瓦楞纸包装箱 五层特硬").findViewById(R.id.btnSelect)); // the fourth row alone
		tap(cart.findViewById(R.id.btn_settlement));
		Settlement settlement = JsonUtil.json2Bean(shadowOf(cart).getNextStartedActivity().getStringExtra("json"), Settlement.class);
		assertEquals(1, settlement.getListImages().size());
		assertEquals("瓦楞纸包装箱 五层特硬", settlement.getComTitle());
	}
}
