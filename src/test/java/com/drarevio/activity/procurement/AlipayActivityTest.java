/*
 * Follows an unpaid order from its detail screen into the payment web page and back to the paid
 * tab of my orders. It checks the URL the WebView loads, fetches that page from the test server by
 * swapping in the host from the shop.server property, and reads the order data from the page. It
 * then marks the order paid on the server and calls the page's Home JavaScript bridge. Finally it
 * checks that the orders screen this opens lists each paid order once.
 */
package com.drarevio.activity.procurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.order.OrderActivity;
import com.drarevio.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AlipayActivityTest extends ShopTestCase {

	@Test
	public void paymentPageLeavesOrderUnpaidAndLeadsToOrders() throws Exception {
		logIn();
		Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra("pageType", 0).putExtra("orderCode", "201507020002");
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
		// The state text is empty until the detail answer arrives, so pay is tapped only after the
		// order is loaded.
		waitUntil(() -> text(detail, R.id.order_state_text).equals("待付款"));
		detail.findViewById(R.id.online_pay_btn).performClick();

		AlipayActivity pay = started(detail, AlipayActivity.class);
		WebView web = pay.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// payType and orderStatus here are both 1 for a full payment of an unpaid order; appType
		// is always 2 in the shown calls.
		assertEquals("https://www.shop.example/api/mobile/alipay_web.php?orderCode=201507020002&payType=1&orderStatus=1&appType=2", url);
		String page = new String(new URL(url.replace("https://www.shop.example", System.getProperty("shop.server")))
				.openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("订单号：201507020002") && page.contains("应付金额：￥1368.00") && page.contains("支付状态：未支付"));

		// only the test's own call pays; the page's link back opens the paid tab (pageType = payType)
		server.markPaid("201507020002");
		Object home = shadowOf(web).getJavascriptInterface("Home");
		Method getOrder = home.getClass().getDeclaredMethod("getOrder");
		getOrder.setAccessible(true);
		// getDeclaredMethod with setAccessible reaches getOrder whatever its visibility, as the
		// page's link would.
		getOrder.invoke(home);
		assertTrue(pay.isFinishing());
		Intent toOrders = shadowOf(pay).getNextStartedActivity();
		assertEquals("1", toOrders.getStringExtra("pageType"));

		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, toOrders).setup().get();
		ListView list = orders.findViewById(R.id.payment_listView);
		// The wait ends at the first moment two orders show; answerAll then lets any later answers
		// in, so the exact count of 4 below catches a duplicated load.
		waitUntil(() -> list.getCount() >= 4);
		answerAll();
		assertEquals(4, list.getCount()); // header, the paid order, the shipped one, footer: each order once
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("201507020002", text(row, R.id.order_number_text));
		assertEquals("全额支付", text(row, R.id.order_state_text));
		assertEquals("1368.00", text(row, R.id.amount_text));
	}
}
