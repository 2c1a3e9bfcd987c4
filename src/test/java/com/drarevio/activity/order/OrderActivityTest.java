/*
 * Drives the my-orders screen through its unpaid, deposit and paid tabs against the test server,
 * and checks what each tab's rows show and which screen each tap opens. Both tests start with
 * logIn and build OrderActivity, then wait on firstRow before touching a row, because each list
 * fills only once its answer arrives. Tabs are switched by clicking their buttons in sequence. The
 * second test reuses one row view across tabs to check that binding it to a new order resets the
 * parts the previous order had set.
 */
package com.drarevio.activity.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.procurement.AlipayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderActivityTest extends ShopTestCase {

	/** The first order row of a tab's list, once its answer has arrived (header and footer around the rows). */
	static View firstRow(ListView list, int orders) {
		// The count includes the list's header and footer, so a tab with two orders is ready at 4;
		// position 1 is therefore the first order, not the header.
		waitUntil(() -> list.getCount() == orders + 2);
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void tabsListOrdersWithPayTrackingAndDetail() {
		logIn();
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		ListView unpaidList = orders.findViewById(R.id.unpayment_listView);
		View unpaid = firstRow(unpaidList, 2);
		assertEquals("201507040004", text(unpaid, R.id.order_number_text));
		assertEquals("订金支付", text(unpaid, R.id.order_state_text));
		assertEquals("订金金额：", text(unpaid, R.id.textView3));
		assertEquals("174.00", text(unpaid, R.id.amount_text));
		assertEquals("订单数量*10", text(unpaid, R.id.count_text));
		assertEquals(View.GONE, unpaid.findViewById(R.id.pay_btn).getVisibility());
		// the deposit order's row view bound again to the next order, as the list does on scrolling
		View reused = unpaidList.getAdapter().getView(2, unpaid, unpaidList);
		assertEquals("待付款", text(reused, R.id.order_state_text));
		assertEquals("订单金额：", text(reused, R.id.textView3));
		assertEquals("1368.00", text(reused, R.id.amount_text));
		// The percentage field stays hidden for this unpaid order even though the view it reuses
		// came from the deposit order.
		assertEquals(View.GONE, reused.findViewById(R.id.percentage_text).getVisibility());

		orders.findViewById(R.id.deposit_btn).performClick();
		View deposit = firstRow(orders.findViewById(R.id.deposit_listView), 1);
		assertEquals("订金支付", text(deposit, R.id.order_state_text));
		assertEquals("556.00", text(deposit, R.id.amount_text));
		assertEquals("共3种商品", text(deposit, R.id.product_number_text));
		// The pay button is hidden on the unpaid tab's deposit row but is tapped here on the
		// deposit tab's row, and it hands AlipayActivity the order code, pay type and status as
		// strings.
		deposit.findViewById(R.id.pay_btn).performClick();
		Intent toPay = next(orders, AlipayActivity.class);
		assertEquals("201507030003", toPay.getStringExtra("orderCode"));
		assertEquals("2", toPay.getStringExtra("payType"));
		assertEquals("2", toPay.getStringExtra("orderStatus"));

		orders.findViewById(R.id.payment_btn).performClick();
		ListView paidList = orders.findViewById(R.id.payment_listView);
		View paid = firstRow(paidList, 1);
		assertEquals("已发货", text(paid, R.id.order_state_text));
		paid.findViewById(R.id.order_tracking_btn).performClick();
		assertEquals("201506180001", next(orders, OrderTrackingActivity.class).getStringExtra("orderCode"));
		// Position and id 1 are the first order below the header, the same row firstRow returned;
		// the paid tab opens the detail with pageType 1.
		paidList.performItemClick(paid, 1, 1);
		Intent toDetail = next(orders, OrderDetailActivity.class);
		assertEquals(1, toDetail.getIntExtra("pageType", -1));
		assertEquals("201506180001", toDetail.getStringExtra("orderCode"));
	}

	@Test
	public void aRowViewBoundAgainShowsTheThirdPictureAndDepositTagOfItsNewOrderOnly() {
		logIn();
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
		firstRow(orders.findViewById(R.id.unpayment_listView), 2);
		orders.findViewById(R.id.payment_btn).performClick();
		// This view is kept and rebound below; it first belongs to the shipped order with two
		// products.
		View row = firstRow(orders.findViewById(R.id.payment_listView), 1); // shipped, two products
		// the tabs share one adapter: the row view is bound again to each tab's order
		orders.findViewById(R.id.deposit_btn).performClick();
		ListView deposit = orders.findViewById(R.id.deposit_listView);
		firstRow(deposit, 1);
		// Rebinding to the three-product deposit order must show order_image2, which a two-product
		// order leaves unused.
		deposit.getAdapter().getView(1, row, deposit); // deposit paid, three products
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_image2).getVisibility());
		orders.findViewById(R.id.payment_btn).performClick();
		ListView paid = orders.findViewById(R.id.payment_listView);
		firstRow(paid, 1);
		// Binding the same view back to the shipped order must clear the percentage field that the
		// deposit order showed.
		paid.getAdapter().getView(1, row, paid);
		assertEquals("已发货", text(row, R.id.order_state_text));
		assertEquals(View.GONE, row.findViewById(R.id.percentage_text).getVisibility());
	}
}
