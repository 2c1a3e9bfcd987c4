/*
 * Opens the order-tracking screen for one shipped order and one order not yet shipped, and checks
 * which layout each shows. track builds the activity from an intent carrying only the order code.
 * The shipped order fills the courier fields and a list of records. The other shows the hint
 * layout and keeps the data layout hidden.
 */
package com.drarevio.activity.order;

import static com.drarevio.activity.order.OrderActivityTest.firstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrderTrackingActivityTest extends ShopTestCase {

	private static OrderTrackingActivity track(String orderCode) {
		return Robolectric.buildActivity(OrderTrackingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderTrackingActivity.class).putExtra("orderCode", orderCode)).setup().get();
	}

	@Test
	public void shippedOrderShowsCourierAndRecordsUnshippedShowsHint() {
		OrderTrackingActivity shipped = track("201506180001");
		// Three records sit between header and footer; position 1 is the first, whose time and
		// place are checked below.
		View record = firstRow(shipped.findViewById(R.id.courier_listView), 3);
		assertEquals(View.VISIBLE, shipped.findViewById(R.id.data_layout).getVisibility());
		assertEquals("顺丰速运", text(shipped, R.id.courier_name_text));
		assertEquals("SF1000200030", text(shipped, R.id.courier_number_text));
		assertEquals("2015-06-20 09:12:00", text(record, R.id.time_text));
		assertEquals("北京市东城区 派件中", text(record, R.id.arrive_text));
		shipped.findViewById(R.id.title_left_btn).performClick();
		// The left title button only finishes the screen.
		assertTrue(shipped.isFinishing());

		OrderTrackingActivity waiting = track("201507030003");
		// The hint appears only once the answer is handled, so the test waits for it before
		// checking that the data layout is gone.
		waitUntil(() -> waiting.findViewById(R.id.hint_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, waiting.findViewById(R.id.data_layout).getVisibility());
	}
}
