/*
 * Opens an order's detail screen from the my-orders list and checks its fields, the cancel and
 * confirm-receipt actions, and what the list shows once the user returns. openFirst pauses the
 * orders controller before taking the started detail activity, so the later resume plays the part
 * of coming back and lets the list reload. The last test points the server property at a closed
 * port, so the detail request fails and the pay button must then start nothing.
 */
package com.drarevio.activity.order;

import static com.drarevio.activity.order.OrderActivityTest.firstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class OrderDetailActivityTest extends ShopTestCase {

	/** My orders, on the paid tab or not, its first row opened: the detail screen once its answer is shown. */
	private static OrderDetailActivity openFirst(ActivityController<OrderActivity> orders, boolean paidTab) {
		// The unpaid list is waited on even when the paid tab is wanted, so the first answer has
		// arrived before the tab is switched.
		ListView list = orders.get().findViewById(R.id.unpayment_listView);
		View row = firstRow(list, 2);
		if (paidTab) {
			orders.get().findViewById(R.id.payment_btn).performClick();
			list = orders.get().findViewById(R.id.payment_listView);
			row = firstRow(list, 1);
		}
		list.performItemClick(row, 1, 1);
		// Pausing here pairs with the resume in each test; the reload on resume is what those
		// tests check.
		orders.pause();
		OrderDetailActivity detail = started(orders.get(), OrderDetailActivity.class);
		// The order number stays empty until the detail answer is bound, so a non-empty number
		// means every other field is filled too.
		waitUntil(() -> text(detail, R.id.order_number_text).length() > 0);
		return detail;
	}

	@Test
	public void cancelUnpaidOrderIsShownOnReturn() {
		logIn();
		ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
		OrderDetailActivity detail = openFirst(orders, false);
		View screen = detail.getWindow().getDecorView();
		assertEquals("订金支付", text(screen, R.id.order_state_text));
		assertEquals("支付金额：", text(screen, R.id.textView4));
		assertEquals("174.00", text(screen, R.id.pay_price_text));
		assertEquals("580.00", text(screen, R.id.goods_price_text));
		assertEquals("8.00", text(screen, R.id.freight_text));
		assertEquals("岭南凉茶 310ml×24罐", text(screen, R.id.order_title_text));
		assertEquals("数量*10", text(screen, R.id.count_text));
		assertEquals("王先生", text(screen, R.id.name_text));
		assertEquals("没有任何留言", text(screen, R.id.message_text));
		assertEquals("支付宝", text(screen, R.id.pay_way_text));

		detail.findViewById(R.id.title_right).performClick();
		// Cancelling finishes the detail screen, and the test waits for that before reading the
		// toast.
		waitUntil(detail::isFinishing);
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		orders.resume();
		ListView unpaid = orders.get().findViewById(R.id.unpayment_listView);
		// The cancelled order is gone, so the unpaid tab drops from two orders to one and
		// 201507020002 moves up to the first row.
		assertEquals("201507020002", text(firstRow(unpaid, 1), R.id.order_number_text));
	}

	@Test
	public void confirmReceiptIsShownOnReturnAndTheGoodsAreListed() {
		logIn();
		ActivityController<OrderActivity> orders = Robolectric.buildActivity(OrderActivity.class).setup();
		OrderDetailActivity detail = openFirst(orders, true);
		View screen = detail.getWindow().getDecorView();
		assertEquals("已发货", text(screen, R.id.order_state_text));
		assertEquals("请工作日送货", text(screen, R.id.message_text));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.order_tracking_btn).getVisibility());
		assertEquals("共2种商品", text(screen, R.id.product_number_text));

		detail.findViewById(R.id.products_layout).performClick();
		GoodsListingActivity goods = started(detail, GoodsListingActivity.class);
		assertEquals("共2件", text(goods, R.id.title_right));
		ListView list = goods.findViewById(R.id.goods_listing_listView);
		// Position 1 is read as the first goods row, one past the list's first entry.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("岭南凉茶 310ml×24罐", text(first, R.id.goods_title_text));
		assertEquals("数量*20", text(first, R.id.goods_number_text));
		assertEquals("￥58.00", text(first, R.id.goods_price_text));
		list.performItemClick(first, 1, 1);
		// Tapping a goods row starts a screen for that product, carrying its brandId.
		assertEquals("1001", shadowOf(goods).getNextStartedActivity().getStringExtra("brandId"));

		detail.findViewById(R.id.confirm_btn).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("已确认收货", ShadowToast.getTextOfLatestToast());
		orders.resume();
		ListView paid = orders.get().findViewById(R.id.payment_listView);
		// The count stays 3, one order between header and footer, but the row is now read fresh
		// until its state shows the received text; both must hold at once.
		waitUntil(() -> paid.getCount() == 3 && "已收货".equals(text(paid.getAdapter().getView(1, null, paid), R.id.order_state_text)));
	}

	@Test
	public void payTappedAfterTheDetailFailedOpensNothing() {
		// Port 1 on the loopback address does not answer, so every request from here on fails.
		System.setProperty("shop.server", "http://127.0.0.1:1"); // nothing answers there
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderCode", "201507020002")).setup().get();
		waitUntil(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.online_pay_btn).performClick();
		// The failed detail load left no order to pay, so tapping pay must not start any activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
