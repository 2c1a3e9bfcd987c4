/*
 * Covers LoginActivity's outcomes. A successful login stores the user and the default address in
 * GskApplication and in shared preferences, and returns a result to the caller. Local and server
 * refusals leave the screen open. A no-network dialog appears when the screen is shown again. open
 * builds the launch Intent with at most one extra.
 */
package com.drarevio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.data.GskApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ShopTestCase {

	private static LoginActivity open(String extra, String value) {
		Intent intent = new Intent();
		// A null extra gives a bare Intent, as when the screen is started without a
		// caller-specific flag.
		if (extra != null) {
			intent.putExtra(extra, value);
		}
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types the name first: the name's watcher clears the password field. */
	private static void submit(LoginActivity login, String name, String password) {
		type(login, R.id.usernameEt, name);
		type(login, R.id.passwordEt, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInStoresUserAndAddressAndAnswersTheCaller() {
		// MyActivity's "my addresses" asks with intent_flag "2" and waits for request 5000
		LoginActivity login = open("intent_flag", "2");
		submit(login, "13800000000", "123456");
		waitUntil(login::isFinishing);

		// The caller is answered with code 5000 and with the user id as the result data.
		assertEquals(5000, shadowOf(login).getResultCode());
		assertEquals("1", shadowOf(login).getResultIntent().getData().toString());
		GskApplication app = (GskApplication) login.getApplication();
		assertEquals("1", app.getUserInfo().getUserId());
		assertEquals("王先生", app.getUserInfo().getContact());
		assertEquals("0", app.getUserInfo().getGoodsCount());
		assertEquals("东直门南大街5号", app.getLoginAdressInfo().getAddress());
		assertEquals("1", app.getLoginAdressInfo().getIsDefault());
		SharedPreferences prefs = login.getSharedPreferences("gskSharedPreferences", Context.MODE_PRIVATE);
		// The stored entries are JSON text, so they are checked for a fragment instead of being
		// parsed.
		assertTrue(prefs.getString("loginInfo", "").contains("\"userName\":\"13800000000\""));
		assertTrue(prefs.getString("loginadressinfo", "").contains("东直门南大街5号"));
	}

	@Test
	public void aScreenShownAgainWithoutANetworkOffersTheSettings() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		// The network is taken away only after the first showing, so the check is reached by the
		// restart that follows.
		shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Pausing, stopping and restarting the screen stands for the user coming back to it.
		c.pause().stop().restart();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络连接不可用,是否进行设置?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running queued work lets the button's handler start the settings screen before it is
		// read.
		idleFor(0);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(c.get()).getNextStartedActivity().getAction());
	}

	@Test
	public void refusesEmptyFieldsWrongPasswordAndUnknownUser() {
		LoginActivity login = open(null, null);
		// A name of only spaces counts as empty, so it is trimmed before the check.
		submit(login, "  ", "123456");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		// Empty fields are refused locally and read at once; the server's refusals below need a
		// wait.
		submit(login, "13800000000", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		submit(login, "13800000000", "000000");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, "13999999999", "123456");
		waitUntil(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(login.isFinishing());
		// After every refusal no user id has been stored.
		assertNull(((GskApplication) login.getApplication()).getUserInfo().getUserId());
	}
}
