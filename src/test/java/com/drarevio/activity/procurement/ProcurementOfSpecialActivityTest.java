/*
 * Checks the specials list, which opens from the home screen, and the screens it leads to. The
 * first test reads the first page of ten specials and refuses an ended one. It follows an open one
 * into ExperienceShopActivity with event prices, then into the event details. The second test
 * loads the next page through the footer and checks that a row on each page opens its own special
 * id, and that a further tap on the footer reports there is no more. Each started intent is taken
 * from the shadow and built into the next activity by hand.
 */
package com.drarevio.activity.procurement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.event.EventDetailsActivity;
import com.drarevio.activity.experience.ExperienceShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProcurementOfSpecialActivityTest extends ShopTestCase {

	/** Started as the home screen's `purchase` tile starts it. */
	private static ProcurementOfSpecialActivity open() {
		return Robolectric.buildActivity(ProcurementOfSpecialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProcurementOfSpecialActivity.class)).setup().get();
	}

	@Test
	public void anOpenSpecialShowsItsGoodsAtEventPrices() {
		ProcurementOfSpecialActivity specials = open();
		ListView list = (ListView) specials.findViewById(R.id.listview);
		// A count of 12 means the first page's ten specials and both pull views are in the
		// adapter.
		waitUntil(() -> list.getAdapter().getCount() == 12); // pull header, 10 specials, footer
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("家居包装采购专场", text(first, R.id.item_title));
		assertEquals("进行中", text(first, R.id.typetext));
		// Row 2 is ended, and tapping it below only shows a toast; no screen starts.
		assertEquals("已结束", text(list.getAdapter().getView(2, null, list), R.id.typetext));

		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());

		list.performItemClick(first, 1, 1);
		Intent event = shadowOf(specials).getNextStartedActivity();
		// intenttype 0 opens the shop screen in its event mode.
		assertEquals(ExperienceShopActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("0", event.getStringExtra("intenttype"));
		ExperienceShopActivity shop = Robolectric.buildActivity(ExperienceShopActivity.class, event).setup().get();
		ListView goods = (ListView) shop.findViewById(R.id.showListView);
		// Position 1 is the event header and positions 2 and 3 are the goods, so the cup read
		// below is the first goods row.
		waitUntil(() -> goods.getAdapter().getCount() == 5); // pull header, event header, 2 goods, footer
		View header = goods.getAdapter().getView(1, null, goods);
		assertEquals("活动专场", text(shop, R.id.title_center));
		assertEquals("家居百货、包装印刷厂家直供采购专场", text(header, R.id.procure_name_text));
		assertEquals("上海黄浦体验店举办", text(header, R.id.electricity_name));
		assertEquals("8", text(header, R.id.number_text));
		assertEquals("上海市黄浦区西藏中路268号", text(header, R.id.address_text));
		View cup = goods.getAdapter().getView(2, null, goods);
		assertEquals("批发价：￥29.50", text(cup, R.id.original_price));
		// Masking with the strike flag checks that the wholesale price is drawn struck through
		// whatever other paint flags are set.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG, ((TextView) cup.findViewById(R.id.original_price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertEquals("￥25.00", text(cup, R.id.present_price));
		assertEquals("50个", text(cup, R.id.batch_number));

		header.findViewById(R.id.more_info).performClick();
		Intent more = shadowOf(shop).getNextStartedActivity();
		assertEquals("0", more.getStringExtra("pagetype"));
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, more).setup().get();
		assertEquals("家居百货、包装印刷厂家直供采购专场", text(details, R.id.position_title));
		assertEquals("保温杯、包装箱等厂家直供，专场价限时供应。", text(details, R.id.introduction));
	}

	@Test
	public void aSpecialOnTheSecondPageOpensItself() {
		ProcurementOfSpecialActivity specials = open();
		ListView list = (ListView) specials.findViewById(R.id.listview);
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Position 11 is the footer, after the ten specials at 1 to 10.
		View footer = list.getAdapter().getView(11, null, list);
		footer.performClick();
		idleFor(2000);
		// The second page adds two specials, so they sit at 11 and 12 with the footer moved to 13.
		waitUntil(() -> list.getAdapter().getCount() == 14);
		list.performItemClick(list.getAdapter().getView(12, null, list), 12, 12);
		// Row 12 opens special 12 and row 1 opens special 1, so each row keeps its own id after
		// the list grows.
		assertEquals("12", shadowOf(specials).getNextStartedActivity().getStringExtra("specialId"));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("1", shadowOf(specials).getNextStartedActivity().getStringExtra("specialId"));
		footer.performClick();
		// The view kept from the first page is clicked again; since no further specials come, the
		// toast says there are no more.
		idleFor(0);
		assertEquals("没有更多活动", ShadowToast.getTextOfLatestToast());
	}
}
