package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.drarevio.activity.my.MyTabScreens.openMyTab;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.order.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyActivityTest extends ShopTestCase {

	/** Logs in on the login screen the My tab asked for and hands its answer back. */
	private static void logInFor(MyActivity my, ShadowActivity.IntentForResult asked) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText("13800000000");
		((EditText) login.findViewById(R.id.passwordEt)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		shadowOf(my).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private static String next(MyActivity my, int id) {
		my.findViewById(id).performClick();
		return shadowOf(my).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestLogsInThenTheTabOpensItsScreensAndShares() {
		MyActivity my = openMyTab();
		assertEquals(View.VISIBLE, my.findViewById(R.id.top_nologin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.top_logined).getVisibility());

		my.findViewById(R.id.loginBtn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(7000, asked.requestCode);
		assertEquals("3", asked.intent.getStringExtra("intent_flag"));
		logInFor(my, asked);
		assertEquals(View.VISIBLE, my.findViewById(R.id.top_logined).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.top_nologin).getVisibility());
		assertEquals("13800000000", ((TextView) my.findViewById(R.id.username)).getText().toString());

		assertEquals(OrderActivity.class.getName(), next(my, R.id.myorder));
		assertEquals(MyAdressActivity.class.getName(), next(my, R.id.myadress));
		assertEquals(MyCollectActivity.class.getName(), next(my, R.id.mycollect));
		assertEquals(HelpMeToFindGoodsListActivity.class.getName(), next(my, R.id.myzhaohuo));
		assertEquals(MyInformationActivity.class.getName(), next(my, R.id.top_logined));
		assertEquals(MessageActivity.class.getName(), next(my, R.id.title_right_lay));
		assertEquals(SetActivity.class.getName(), next(my, R.id.title_left_lay));

		my.findViewById(R.id.share).performClick();
		PopupWindow sheet = shadowOf(my.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		GridView grid = (GridView) sheet.getContentView().findViewById(R.id.gridView);
		grid.performItemClick(grid, 0, 0);
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sheet.isShowing());
	}

	@Test
	public void guestGoesThroughLoginFirst() {
		MyActivity my = openMyTab();
		// favourites ask for a login without waiting for its answer
		my.findViewById(R.id.mycollect).performClick();
		ShadowActivity.IntentForResult plain = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), plain.intent.getComponent().getClassName());
		assertEquals(-1, plain.requestCode);

		// addresses wait for it: backing out opens nothing, logging in opens the addresses
		my.findViewById(R.id.myadress).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(5000, asked.requestCode);
		assertEquals("2", asked.intent.getStringExtra("intent_flag"));
		shadowOf(my).clearNextStartedActivities();
		shadowOf(my).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(my).getNextStartedActivity());
		my.findViewById(R.id.myadress).performClick();
		logInFor(my, shadowOf(my).getNextStartedActivityForResult());
		assertEquals(MyAdressActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
	}
}
