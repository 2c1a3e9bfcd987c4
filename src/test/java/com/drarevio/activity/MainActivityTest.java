package com.drarevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.home.HomeActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.zhaohuo.ZhaoHuoCommitActivity;
import com.drarevio.data.GskApplication;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.LoginBody;
import com.drarevio.entity.ShoppingCart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;

public class MainActivityTest extends ShopTestCase {

	/** The Intent MainActivity put in the tab with this tag: a device would start it as the tab's content. */
	public static Intent tabIntent(MainActivity main, String tag) {
		ShadowTabHost tabs = shadowOf(main.getTabHost());
		return shadowOf(tabs.getSpecByTag(tag)).getContentAsIntent();
	}

	/** The demo user logs in on the login screen the caller asked for; the caller gets its answer. */
	public static void logInFor(Activity caller, ShadowActivity.IntentForResult asked) {
		LoginActivity form = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((EditText) form.findViewById(R.id.usernameEt)).setText("13800000000");
		((EditText) form.findViewById(R.id.passwordEt)).setText("123456");
		form.findViewById(R.id.login_btn).performClick();
		waitUntil(form::isFinishing);
		shadowOf(caller).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static String badge(MainActivity main) {
		return main.findViewById(R.id.purchase_order_count_lay).getVisibility() == View.VISIBLE
				? ((TextView) main.findViewById(R.id.purchase_order_count)).getText().toString() : "hidden";
	}

	@Test
	public void launcherRestoresTheSavedLoginAndOpensTheHomeTab() {
		logIn();
		GskApplication app = (GskApplication) RuntimeEnvironment.getApplication();
		app.userinfo = new LoginBody(); // a new process: the login is only in the preferences

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertEquals("1", app.getUserInfo().getUserId());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("HomeActivity", main.getTabHost().getCurrentTabTag());
		assertEquals("hidden", badge(main)); // the demo user's cart is empty
		String[] tags = {"HomeActivity", "KanHuoActivity", "PurchaseOrderActivity", "MyActivity"};
		String[] screens = {"home.HomeActivity", "kanhuo.KanHuoActivity", "procurement.ProcurementCartActivity", "my.MyActivity"};
		for (int i = 0; i < 4; i++) {
			assertEquals("com.drarevio.activity." + screens[i], tabIntent(main, tags[i]).getComponent().getClassName());
		}
		// the home tab's data says there are unread messages: the dot on "my" shows
		Robolectric.buildActivity(HomeActivity.class, tabIntent(main, "HomeActivity")).setup();
		waitUntil(() -> main.findViewById(R.id.message_dot).getVisibility() == View.VISIBLE);
		assertTrue(!app.isMsg_isread());
	}

	@Test
	public void tabsSwitchAndAGuestLogsInForThePurchaseList() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		main.findViewById(R.id.kanhuo).performClick();
		assertEquals("KanHuoActivity", tabs.getCurrentTabTag());
		main.findViewById(R.id.my).performClick();
		assertEquals("MyActivity", tabs.getCurrentTabTag());
		main.findViewById(R.id.zhaohuo).performClick();
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("0", login.getStringExtra("intent_flag"));

		// a guest is sent to login (request 3000) and comes back to the purchase tab
		main.findViewById(R.id.purchase_order).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3000, asked.requestCode);
		assertEquals("MyActivity", tabs.getCurrentTabTag());
		logInFor(main, asked);
		assertEquals("PurchaseOrderActivity", tabs.getCurrentTabTag());

		// logged in, find-goods opens its form
		main.findViewById(R.id.zhaohuo).performClick();
		assertEquals(ZhaoHuoCommitActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badgeShowsGuestCartRowsOrTheUsersGoodsCount() {
		ShoppingCartDao dao = new ShoppingCartDao(RuntimeEnvironment.getApplication());
		for (String cid : new String[] {"1001", "1003"}) {
			ShoppingCart row = new ShoppingCart();
			row.setUser_id("");
			row.setCid(cid);
			row.setNumber("10");
			dao.add(row);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("2", badge(main)); // rows, not pieces

		GskApplication app = (GskApplication) main.getApplication();
		app.getUserInfo().setUserId("1");
		app.getUserInfo().setGoodsCount("150");
		app.getmainUiHandler().sendEmptyMessage(1);
		idleFor(0);
		assertEquals("99+", badge(main));
		app.getUserInfo().setGoodsCount("0");
		app.getmainUiHandler().sendEmptyMessage(1);
		idleFor(0);
		assertEquals("hidden", badge(main));
	}
}
