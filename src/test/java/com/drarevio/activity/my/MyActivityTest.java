/*
 * Checks the My tab for a guest and after login. The login button asks with request code 7000 and
 * flag "3", after which the logged-in header, the phone number and each entry's target screen
 * appear. The second test shows that favourites start the login without waiting for a result.
 * Addresses do wait for it, and open only after a successful login. opened() clicks one view and
 * reads which activity that click started.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.activity.order.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MyActivityTest extends ShopTestCase {

	/**
	 * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only what
	 * its own click started.
	 */
	private static String opened(MyActivity my, int id) {
		my.findViewById(id).performClick();
		return shadowOf(my).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void guestLogsInThenTheTabOpensItsScreensAndShares() {
		MyActivity my = openTab("MyActivity", MyActivity.class);
		assertEquals(View.VISIBLE, my.findViewById(R.id.top_nologin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.top_logined).getVisibility());

		my.findViewById(R.id.loginBtn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(7000, asked.requestCode);
		assertEquals("3", asked.intent.getStringExtra("intent_flag"));
		// logInFor answers the login request the button made, after which the header swaps to the
		// logged-in layout.
		logInFor(my, asked);
		assertEquals(View.VISIBLE, my.findViewById(R.id.top_logined).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.top_nologin).getVisibility());
		assertEquals("13800000000", text(my, R.id.username));

		assertEquals(OrderActivity.class.getName(), opened(my, R.id.myorder));
		assertEquals(MyAdressActivity.class.getName(), opened(my, R.id.myadress));
		assertEquals(MyCollectActivity.class.getName(), opened(my, R.id.mycollect));
		assertEquals(HelpMeToFindGoodsListActivity.class.getName(), opened(my, R.id.myzhaohuo));
		assertEquals(MyInformationActivity.class.getName(), opened(my, R.id.top_logined));
		assertEquals(MessageActivity.class.getName(), opened(my, R.id.title_right_lay));
		assertEquals(SetActivity.class.getName(), opened(my, R.id.title_left_lay));
		// The shop entry is checked by its toast rather than by a started screen.
		my.findViewById(R.id.guanlishop).performClick();
		assertEquals("管理我的店铺", ShadowToast.getTextOfLatestToast());

		my.findViewById(R.id.share).performClick();
		shareOnTheFirstPlatform();
	}

	@Test
	public void guestGoesThroughLoginFirst() {
		MyActivity my = openTab("MyActivity", MyActivity.class);
		// favourites ask for a login without waiting for its answer
		my.findViewById(R.id.mycollect).performClick();
		ShadowActivity.IntentForResult plain = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), plain.intent.getComponent().getClassName());
		// -1 is the request code Robolectric records for a plain startActivity, so this login
		// hands no result back to the tab.
		assertEquals(-1, plain.requestCode);

		// addresses wait for it: backing out opens nothing, logging in opens the addresses
		my.findViewById(R.id.myadress).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(5000, asked.requestCode);
		assertEquals("2", asked.intent.getStringExtra("intent_flag"));
		// Clearing the queue makes the null check below see only activities started in answer to
		// the cancelled result.
		shadowOf(my).clearNextStartedActivities();
		shadowOf(my).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(my).getNextStartedActivity());
		my.findViewById(R.id.myadress).performClick();
		// A second tap asks for login again; this time a successful answer is followed by the
		// address screen.
		logInFor(my, shadowOf(my).getNextStartedActivityForResult());
		next(my, MyAdressActivity.class);
	}
}
