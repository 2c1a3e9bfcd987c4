/*
 * Walks the request-for-goods form under Robolectric after logIn. One test goes from the tab bar
 * through a confirmed submission, its success screen and the request list, then back to a fresh
 * form. The other submits forms that are more complete at each step and checks that each click
 * toasts only the first fault and opens no confirm dialog.
 */
package com.drarevio.activity.zhaohuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.my.HelpMeToFindGoodsListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ZhaoHuoCommitActivityTest extends ShopTestCase {

	/**
	 * Called for every step, so each row of steps sets all four fields, empty strings included.
	 */
	private static void fill(Activity a, String name, String amount, String tel, String context) {
		type(a, R.id.name, name);
		type(a, R.id.amount, amount);
		type(a, R.id.tel, tel);
		type(a, R.id.context, context);
	}

	@Test
	public void requestFromTheTabBarThenSeeItInTheListAndPostAnother() {
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.zhaohuo).performClick();
		ZhaoHuoCommitActivity commit = started(main, ZhaoHuoCommitActivity.class);

		fill(commit, "不锈钢保温杯", "30", "19912345678", "500ml，带礼盒"); // a 199 number
		commit.findViewById(R.id.commit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm text is built from name, amount and context; tel does not appear in it.
		assertEquals("我想买不锈钢保温杯，数量30箱，需求为500ml，带礼盒", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(commit::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		ZhaoHuoSucceedActivity succeed = started(commit, ZhaoHuoSucceedActivity.class);
		succeed.findViewById(R.id.chakanxuqiu).performClick();
		HelpMeToFindGoodsListActivity list = started(succeed, HelpMeToFindGoodsListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitUntil(() -> rows.getAdapter().getCount() == 3); // header, the request, footer
		// Position 1, because position 0 is the header.
		assertEquals("不锈钢保温杯", text(rows.getAdapter().getView(1, null, rows), R.id.itemName));

		succeed.findViewById(R.id.goonbtn).performClick();
		ZhaoHuoActivity intro = started(succeed, ZhaoHuoActivity.class);
		intro.findViewById(R.id.btn).performClick();
		ZhaoHuoCommitActivity again = started(intro, ZhaoHuoCommitActivity.class);
		// The new form arrives with the earlier tel already filled in.
		assertEquals("19912345678", text(again, R.id.tel));
	}

	@Test
	public void formChecksStopAtTheFirstFault() {
		logIn();
		ZhaoHuoCommitActivity commit = Robolectric.buildActivity(ZhaoHuoCommitActivity.class).setup().get();
		// This is the latest dialog right after setup; the final assertSame shows the five clicks
		// raised no other.
		AlertDialog loginDialog = ShadowAlertDialog.getLatestAlertDialog();
		// Each row holds name, amount, tel, context and the expected toast. Row four has a badly
		// formed tel (12345678901) and an empty context, yet expects only the tel message, so the
		// checks run in field order and stop at the first fault.
		String[][] steps = {{"", "", "", "", "请输入采购商品名称"}, {"茶叶", "", "", "", "请输入采购商品数量"},
				{"茶叶", "5", "", "", "请输入手机号码"}, {"茶叶", "5", "12345678901", "", "请输入正确的手机号码格式"},
				{"茶叶", "5", "13912345678", "", "请输入商品描述"}};
		for (String[] s : steps) {
			fill(commit, s[0], s[1], s[2], s[3]);
			commit.findViewById(R.id.commit).performClick();
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		assertSame(loginDialog, ShadowAlertDialog.getLatestAlertDialog()); // no confirm dialog
	}
}
