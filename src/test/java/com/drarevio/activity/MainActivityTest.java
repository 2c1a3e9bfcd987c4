/*
 * Tests MainActivity and the launcher before it: restoring a saved login and opening the home tab,
 * the tab bar's buttons and the login a guest is sent to, the cart badge's count, and the double
 * back press that exits. Tabs are not started by the host here, so each test reads a tab's Intent
 * from its spec and builds the screen with openTab.
 */
package com.drarevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.home.HomeActivity;
import com.drarevio.activity.kanhuo.KanHuoActivity;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.my.MyActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.activity.zhaohuo.ZhaoHuoCommitActivity;
import com.drarevio.data.GskApplication;
import com.drarevio.entity.LoginBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShopTestCase {

	private static String badge(MainActivity main) {
		// Gives the badge text, or hidden when its layout is not VISIBLE, so one assertion covers
		// both the count and whether it shows.
		return main.findViewById(R.id.purchase_order_count_lay).getVisibility() == View.VISIBLE
				? text(main, R.id.purchase_order_count) : "hidden";
	}

	@Test
	public void launcherRestoresTheSavedLoginAndOpensTheHomeTab() {
		logIn();
		GskApplication app = (GskApplication) RuntimeEnvironment.getApplication();
		// Only the in-memory user is replaced; the saved login written by logIn stays for
		// StartActivity to read.
		app.userinfo = new LoginBody(); // a new process: the login is only in the preferences

		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next = next(start, MainActivity.class);
		assertTrue(start.isFinishing());
		// StartActivity has rebuilt the user from the saved login, giving the demo user's id.
		assertEquals("1", app.getUserInfo().getUserId());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("HomeActivity", main.getTabHost().getCurrentTabTag());
		assertEquals("hidden", badge(main)); // the demo user's cart is empty
		String[] tags = {"HomeActivity", "KanHuoActivity", "PurchaseOrderActivity", "MyActivity"};
		// The purchase tab's tag differs from its class: it hosts ProcurementCartActivity.
		String[] screens = {"home.HomeActivity", "kanhuo.KanHuoActivity", "procurement.ProcurementCartActivity", "my.MyActivity"};
		for (int i = 0; i < 4; i++) {
			assertEquals("com.drarevio.activity." + screens[i], tabIntent(main, tags[i]).getComponent().getClassName());
		}
		// the home tab's data says there are unread messages: the dot on "my" shows
		openTab(main, "HomeActivity", HomeActivity.class);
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
		// As a guest, find-goods leads to login with intent_flag 0 instead of its form.
		assertEquals("0", next(main, LoginActivity.class).getStringExtra("intent_flag"));

		// a guest is sent to login (request 3000) and comes back to the purchase tab
		main.findViewById(R.id.purchase_order).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3000, asked.requestCode);
		// The tab bar does not switch to the purchase tab until the login answers request 3000.
		assertEquals("MyActivity", tabs.getCurrentTabTag());
		logInFor(main, asked);
		assertEquals("PurchaseOrderActivity", tabs.getCurrentTabTag());

		// logged in, find-goods opens its form
		main.findViewById(R.id.zhaohuo).performClick();
		next(main, ZhaoHuoCommitActivity.class);
	}

	@Test
	public void badgeShowsGuestCartRowsOrTheUsersGoodsCount() {
		guestCart("1001", "10", "1003", "10");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Two guest rows of ten pieces each give 2.
		assertEquals("2", badge(main)); // rows, not pieces

		GskApplication app = (GskApplication) main.getApplication();
		app.getUserInfo().setUserId("1");
		app.getUserInfo().setGoodsCount("150");
		// Message 1 makes the main screen's handler update the badge from the user's goods count;
		// idleFor(0) delivers it.
		app.getmainUiHandler().sendEmptyMessage(1);
		idleFor(0);
		// A count of 150 shows as 99+, and a count of 0 hides the badge.
		assertEquals("99+", badge(main));
		app.getUserInfo().setGoodsCount("0");
		app.getmainUiHandler().sendEmptyMessage(1);
		idleFor(0);
		assertEquals("hidden", badge(main));
	}

	@Test
	public void backTwiceOnATabClosesEveryScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] tags = {"HomeActivity", "KanHuoActivity", "PurchaseOrderActivity", "MyActivity"};
		Class<?>[] screens = {HomeActivity.class, KanHuoActivity.class, ProcurementCartActivity.class, MyActivity.class};
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		for (int i = 0; i < 4; i++) {
			Activity tab = openTab(main, tags[i], screens[i].asSubclass(Activity.class));
			// The first back press only shows a toast; the second, on the same tab, calls exit,
			// which assertExits refuses.
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertExits(() -> tab.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			// Both the tab's screen and MainActivity are finishing, so the exit closes the whole
			// stack, whichever tab it starts from.
			assertTrue(tab.isFinishing() && main.isFinishing());
		}
	}
}
