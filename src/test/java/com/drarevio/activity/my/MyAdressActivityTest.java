/*
 * Exercises the address book behind the My tab against the test server: adding a new default
 * address, editing and deleting rows until none is left, and the form's validation order. Screens
 * are chained by follow() and answer(), which carry the started intent and the finished screen's
 * result between them. The asked array holds the latest intent for the caller. save() and
 * deleteRow() wait for both the server round trip and the list's reload, since each finishes
 * asynchronously.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.AdressListItem;
import com.drarevio.entity.LoginAdressEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyAdressActivityTest extends ShopTestCase {

	/**
	 * One-slot holder that follow() fills with the request it saw, read back as asked[0] right
	 * after each call. Because it is reused, each read must come before the next follow().
	 */
	private final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];

	/** The address list as the logged-in My tab opens it, once the server's answer is shown. */
	private static MyAdressActivity openAddresses(int rows) {
		// The address entry is tapped after logging in, so it opens the list rather than the login
		// screen, as MyActivityTest shows for a guest.
		logIn();
		MyAdressActivity list = open(openTab("MyActivity", MyActivity.class), R.id.myadress, MyAdressActivity.class);
		// Rows arrive from the server after the screen opens, so the count is polled rather than
		// read at once.
		waitUntil(() -> rows(list).getCount() == rows);
		return list;
	}

	private static ListView rows(MyAdressActivity list) {
		return (ListView) list.findViewById(R.id.adresslist);
	}

	private static AdressListItem row(MyAdressActivity list, int i) {
		return (AdressListItem) rows(list).getAdapter().getItem(i);
	}

	/** Saves the form, waits for it to close and hands its answer to the list, which reloads. */
	private static void save(MyAdressActivity list, ShadowActivity.IntentForResult opened, AddAdressActivity form, int rowsAfter) {
		form.findViewById(R.id.title_right_lay).performClick();
		// Waiting for the form to finish means its result is ready before answer() passes it to
		// the list. The list's reload is then awaited by its row count.
		waitUntil(form::isFinishing);
		answer(list, opened, form);
		waitUntil(() -> rows(list).getCount() == rowsAfter);
	}

	private static void deleteRow(MyAdressActivity list, int i, int rowsAfter) {
		// The long-press opens a popup whose delete button is pressed next. The toast and the new
		// count are both awaited because the delete and the reload finish separately.
		rows(list).getOnItemLongClickListener().onItemLongClick(rows(list), null, i, i);
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deletebtn).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list).getCount() == rowsAfter);
	}

	@Test
	public void newDefaultAddressIsListedAndBecomesTheAppDefault() {
		MyAdressActivity list = openAddresses(2);
		assertEquals("东直门南大街5号", row(list, 0).address);
		View first = rows(list).getAdapter().getView(0, null, rows(list));
		// The first row starts out as the default, with its marker shown.
		assertEquals(View.VISIBLE, first.findViewById(R.id.isdefault).getVisibility());

		AddAdressActivity form = follow(list, R.id.addadressLay, AddAdressActivity.class, asked);
		ShadowActivity.IntentForResult opened = asked[0];
		// pagetype "0" is what the add entry sends; the edit test below opens the same form by
		// tapping a row instead.
		assertEquals("0", opened.intent.getStringExtra("pagetype"));
		type(form, R.id.name, "张三");
		type(form, R.id.telephonenum, "18112345678");
		ProvinceActivity picker = follow(form, R.id.adress, ProvinceActivity.class, asked);
		pickRegion(picker, 1, 0, 0); // 上海 > 上海市 > 黄浦区
		// answer() returns the picker's chosen region to the form, which shows it joined with
		// dashes.
		answer(form, asked[0], picker);
		assertEquals("上海-上海市-黄浦区", text(form, R.id.adress));
		type(form, R.id.adress_detail, "南京东路100号");
		type(form, R.id.emsnum, "200001");
		((CheckBox) form.findViewById(R.id.isdefaultCB)).setChecked(true);
		save(list, opened, form, 3);
		assertEquals("新增地址成功", ShadowToast.getTextOfLatestToast());

		// Exactly one row may be flagged "1" after a new default is saved, so the earlier default
		// must have lost its flag.
		int defaults = 0;
		for (int i = 0; i < 3; i++) {
			defaults += "1".equals(row(list, i).isDefault) ? 1 : 0;
		}
		assertEquals(1, defaults);
		// Saving a default also replaces the application's chosen address and stores it in shared
		// preferences, with region ids taken from the picker.
		LoginAdressEntity chosen = ((GskApplication) list.getApplication()).getLoginAdressInfo();
		assertEquals("南京东路100号", chosen.getAddress());
		assertEquals("18112345678", chosen.getPhone());
		assertEquals("310000", chosen.getProvince_id());
		assertEquals("黄浦区", chosen.getDistrict_name());
		assertTrue(list.getSharedPreferences("gskSharedPreferences", 0).getString("loginadressinfo", "").contains("南京东路100号"));
	}

	@Test
	public void editAndDeleteInEditModeDownToTheEmptyList() {
		MyAdressActivity list = openAddresses(2);
		// The title button switches to edit mode, shown by its new label; the row tap that follows
		// opens the form for a result.
		list.findViewById(R.id.title_right_lay).performClick();
		assertEquals("完成", text(list, R.id.title_right));

		rows(list).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
		shadowOf(list).clearNextStartedActivities();
		// The form is built from the captured intent, so it opens prefilled with the tapped row's
		// region and default flag.
		AddAdressActivity form = Robolectric.buildActivity(AddAdressActivity.class, opened.intent).setup().get();
		assertEquals("北京-北京市-东城区", text(form, R.id.adress));
		assertTrue(((CheckBox) form.findViewById(R.id.isdefaultCB)).isChecked());
		type(form, R.id.adress_detail, "东直门南大街5号院");
		form.findViewById(R.id.title_right_lay).performClick();
		waitUntil(form::isFinishing);
		// the form hands the edited default on as the app's default, with its region ids
		LoginAdressEntity edited = ((GskApplication) list.getApplication()).getLoginAdressInfo();
		assertEquals("东直门南大街5号院", edited.getAddress());
		assertEquals("110000", edited.getProvince_id());
		assertEquals("110101", edited.getDistrict_id());
		answer(list, opened, form);
		// The reload is awaited by both count and text, since the count is already 2 before the
		// edited row comes back.
		waitUntil(() -> rows(list).getCount() == 2 && "东直门南大街5号院".equals(row(list, 0).address));
		assertEquals("110101", row(list, 0).district_id);

		// Removing the default row leaves one row, which is then the default, and the
		// application's address follows it.
		deleteRow(list, 0, 1);
		assertEquals("1", row(list, 0).isDefault);
		assertEquals("科技园南路12号", ((GskApplication) list.getApplication()).getLoginAdressInfo().getAddress());
		deleteRow(list, 0, 0);
		// the server answers 108 for no addresses: the app's default is emptied
		waitUntil(() -> ((GskApplication) list.getApplication()).getLoginAdressInfo().getAddress() == null);
		assertEquals("{}", list.getSharedPreferences("gskSharedPreferences", 0).getString("loginadressinfo", ""));
	}

	@Test
	public void formRefusesIncompleteInputAndACityWithoutDistricts() {
		MyAdressActivity list = openAddresses(2);
		AddAdressActivity form = follow(list, R.id.addadressLay, AddAdressActivity.class, asked);
		// Each step sets one field, saves and expects one toast. Because each step fixes the
		// previous complaint, the order shows that the checks run name, then phone, then region.
		String[][] steps = {
				{"name", "张", "收件人姓名长度为2-20个字符"},
				{"name", "张三", "请输入手机号码"},
				{"telephonenum", "1391234567", "手机号输入错误"},
				{"telephonenum", "13912345678", "请选择地区"}};
		for (String[] s : steps) {
			type(form, s[0].equals("name") ? R.id.name : R.id.telephonenum, s[1]);
			form.findViewById(R.id.title_right_lay).performClick();
			// The typed value is the assertion's failure message, naming the step that broke.
			assertEquals(s[1], s[2], ShadowToast.getTextOfLatestToast());
		}

		ProvinceActivity picker = follow(form, R.id.adress, ProvinceActivity.class, asked);
		pickRegion(picker, 2, 2); // 广东 > 东莞市, which has no districts
		answer(form, asked[0], picker);
		// A city without districts is refused, so the region field stays empty.
		assertEquals("", text(form, R.id.adress));
		picker = follow(form, R.id.adress, ProvinceActivity.class, asked);
		pickRegion(picker, 3); // 河南 (41): 郑州市 (4101) is its only city, 东莞市 (4419) is not one
		assertEquals(1, ((ListView) picker.findViewById(R.id.cityList)).getCount());
		picker = follow(form, R.id.adress, ProvinceActivity.class, asked);
		pickRegion(picker, 2, 0, 0); // 广东 > 广州市 > 越秀区
		answer(form, asked[0], picker);
		type(form, R.id.adress_detail, "北京路");
		form.findViewById(R.id.title_right_lay).performClick();
		// A three-character detail fails the length check; the next try passes it and stops at the
		// postcode instead.
		assertEquals("详细地址长度为5-100个字符", ShadowToast.getTextOfLatestToast());
		type(form, R.id.adress_detail, "北京路88号");
		form.findViewById(R.id.title_right_lay).performClick();
		assertEquals("请输入邮政编码", ShadowToast.getTextOfLatestToast());
		// No save succeeded, so the form is still open.
		assertFalse(form.isFinishing());
	}
}
