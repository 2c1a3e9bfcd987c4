/*
 * Tests the notice screen for one trade activity, opened with acId 1 as from the home screen. It
 * covers the header and goods rows filled from the server, the one-page load-more, and the taps
 * that open a product or the activity's details. It also covers the appointment dialog, which
 * checks its fields one at a time and shows a toast for the first one that is missing or wrong.
 * Only a complete form reaches the server, and its beforeSeeGood records are what the tests read
 * back.
 */
package com.drarevio.activity.actynotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.event.EventDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class NoticeActivityFinalTest extends ShopTestCase {

	/** Started as the home screen's notice tile starts it, with the acId of the home data. */
	private static NoticeActivityFinal open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeActivityFinal.class);
		// The screen loads its notice by this id; the server has data for activity 1.
		intent.putExtra("acId", "1");
		return Robolectric.buildActivity(NoticeActivityFinal.class, intent).setup().get();
	}

	@Test
	public void theNoticeShowsTheActivityAndItsGoods() {
		NoticeActivityFinal notice = open();
		ListView list = (ListView) notice.findViewById(R.id.listview);
		// Position 0 is the pull-to-refresh header and 1 the notice header, so goods start at 2
		// and the footer sits at 4; a count of 5 means the answer with two goods has been applied.
		waitUntil(() -> list.getAdapter().getCount() == 5); // pull header, notice header, 2 goods, footer
		assertEquals("采购早知道", text(notice, R.id.tv_title));
		// Rows are read through getView, which works before the list has been laid out.
		View header = list.getAdapter().getView(1, null, list);
		assertEquals("12", text(header, R.id.tv_acty_number));
		assertEquals("夏季饮品食品订货会", text(header, R.id.acTitle));
		assertEquals("广东省广州市天河区天河路385号", text(header, R.id.address));
		assertEquals("2015-07-01 至 2015-07-31", text(header, R.id.tv_acty_date));
		View tea = list.getAdapter().getView(2, null, list);
		assertEquals("岭南凉茶 310ml×24罐", text(tea, R.id.tv_title));
		// A goods row shows two prices side by side: the goods' own price and the lower activity
		// price.
		assertEquals("￥58.00", text(tea, R.id.tv_commodityprice));
		assertEquals("￥50.00", text(tea, R.id.tv_acty_price));

		// Tapping the footer asks for the next page; with a single page the screen answers with a
		// toast instead, delivered by idleFor(0).
		list.getAdapter().getView(4, null, list).performClick(); // one page only
		idleFor(0);
		assertEquals("没有更多活动", ShadowToast.getTextOfLatestToast());

		list.performItemClick(header, 1, 1); // the header opens nothing
		// Position 3 is the second goods row, so the product opened is goods 1002.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent product = shadowOf(notice).getNextStartedActivity();
		assertEquals(BoutiqueMainActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("1002", product.getStringExtra("brandId"));

		header.findViewById(R.id.btn_acty_details).performClick();
		Intent more = shadowOf(notice).getNextStartedActivity();
		// The details screen gets pagetype 0 and shows the header's title, with a label before the
		// address.
		assertEquals("0", more.getStringExtra("pagetype"));
		EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, more).setup().get();
		assertEquals("夏季饮品食品订货会", text(details, R.id.position_title));
		assertEquals("地址：广东省广州市天河区天河路385号", text(details, R.id.adress));
	}

	@Test
	public void theAppointmentFormRefusesEachEmptyFieldThenBooks() {
		NoticeActivityFinal notice = open();
		// The form is opened only after the notice has loaded; the request it sends later carries
		// activityId 1.
		waitUntil(() -> ((ListView) notice.findViewById(R.id.listview)).getAdapter().getCount() == 5);
		notice.findViewById(R.id.appointmentbtn).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		View submit = form.findViewById(R.id.submit_btn);
		// Fields are checked in a fixed order (name, phone, phone format, company, goods), and
		// each submit stops at the first failure with its own toast.
		submit.performClick();
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.name_edit)).setText("王先生");
		submit.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.phone_edit)).setText("12345678901");
		// A number of the right length can still be refused: this eleven-digit number fails the
		// format check, while the next one passes.
		submit.performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.phone_edit)).setText("13800000000");
		submit.performClick();
		assertEquals("请输入公司名", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.company_edit)).setText("北京京华商贸有限公司");
		submit.performClick();
		assertEquals("请输入重点采购产品", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.purchase_edit)).setText("凉茶");
		// Nothing is recorded while the checks fail, so no refused submit reached the server.
		assertTrue(server.records("beforeSeeGood").isEmpty());
		submit.performClick();
		// The form closes once the server has answered; a second dialog then confirms the booking,
		// and its confirm button closes it.
		waitUntil(() -> !form.isShowing());
		Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(done.isShowing());
		done.findViewById(R.id.confirm_btn).performClick();
		assertFalse(done.isShowing());
		List<Map<String, String>> sent = server.records("beforeSeeGood");
		// Exactly one request was sent, carrying the activity id and the four fields as typed.
		assertEquals(1, sent.size());
		assertEquals("1", sent.get(0).get("activityId"));
		assertEquals("王先生", sent.get(0).get("linkMan"));
		assertEquals("13800000000", sent.get(0).get("mobile"));
		assertEquals("北京京华商贸有限公司", sent.get(0).get("companyName"));
		assertEquals("凉茶", sent.get(0).get("purchaseGoods"));
	}

	@Test
	public void theAppointmentFormSendsA181Number() {
		NoticeActivityFinal notice = open();
		waitUntil(() -> ((ListView) notice.findViewById(R.id.listview)).getAdapter().getCount() == 5);
		notice.findViewById(R.id.appointmentbtn).performClick();
		Dialog form = ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(R.id.name_edit)).setText("王先生");
		((EditText) form.findViewById(R.id.phone_edit)).setText("18112345678");
		((EditText) form.findViewById(R.id.company_edit)).setText("北京京华商贸有限公司");
		((EditText) form.findViewById(R.id.purchase_edit)).setText("凉茶");
		form.findViewById(R.id.submit_btn).performClick();
		waitUntil(() -> !form.isShowing());
		// A number starting with 181 passes the format check and is sent unchanged.
		assertEquals("18112345678", server.records("beforeSeeGood").get(0).get("mobile"));
	}
}
