/*
 * Tests RegistActivity as reached from the login screen's regist link. One test covers the terms
 * link, a registration with the SMS code the test server sent, and a login with the new account.
 * The other shows the form's checks running in a fixed order, each stopping at the first empty or
 * mismatched field, followed by refusals from the server. fill always sets all four fields, so
 * each call replaces what was typed before.
 */
package com.drarevio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;
import com.drarevio.data.GskApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistActivityTest extends ShopTestCase {

	private static RegistActivity openFromLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.regist).performClick();
		return started(login, RegistActivity.class);
	}

	private static void fill(Activity a, String tel, String password, String again, String code) {
		type(a, R.id.nameET, tel);
		type(a, R.id.passwordET, password);
		type(a, R.id.repasswordET, again);
		type(a, R.id.vercodeET, code);
	}

	/**
	 * Server answers arrive later, so the toast is awaited after the click; local checks are
	 * asserted directly instead.
	 */
	private static void toast(Runnable click, String text) {
		click.run();
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		RegistActivity regist = openFromLogin();
		regist.findViewById(R.id.fuwutiaokuan).performClick();
		assertEquals("http://test.shop.example/upload/agreement.html", next(regist, WebViewActivity.class).getStringExtra("url"));

		fill(regist, "13911112222", "abc123", "abc123", "");
		toast(() -> regist.findViewById(R.id.get_vercode_btn).performClick(), "发送成功");
		type(regist, R.id.vercodeET, server.lastCode("13911112222"));
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "注册成功");
		assertTrue(regist.isFinishing());

		LoginActivity login = started(regist, LoginActivity.class);
		type(login, R.id.usernameEt, "13911112222");
		type(login, R.id.passwordEt, "abc123");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		assertEquals("13911112222", ((GskApplication) login.getApplication()).getUserInfo().getUserName());
	}

	@Test
	public void formChecksInOrderAndServerRefusals() {
		RegistActivity regist = openFromLogin();
		// Each row is phone, password, repeat, code and the expected toast. Each row completes one
		// more field than the one before, which proves the checks run in that order.
		String[][] steps = {{"", "", "", "", "请输入手机号"}, {"13911112222", "", "", "", "请输入密码"},
				{"13911112222", "abc123", "", "", "请输入确认密码"},
				{"13911112222", "abc123", "abc124", "", "两次密码输入不一致"},
				{"13911112222", "abc123", "abc123", "", "请输入验证码"}};
		for (String[] s : steps) {
			fill(regist, s[0], s[1], s[2], s[3]);
			regist.findViewById(R.id.registbtn).performClick();
			assertEquals(s[4], ShadowToast.getTextOfLatestToast());
		}
		fill(regist, "", "", "", "");
		// Asking for a code also needs a phone number first.
		regist.findViewById(R.id.get_vercode_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		fill(regist, "13911112222", "abc123", "abc123", "");
		toast(() -> regist.findViewById(R.id.get_vercode_btn).performClick(), "发送成功");
		// An extra digit keeps the phone but makes the code wrong, so the server refuses it.
		type(regist, R.id.vercodeET, server.lastCode("13911112222") + "9");
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "验证码错误");
		// 13800000000 is the account the login tests use, so registering it again is refused.
		fill(regist, "13800000000", "abc123", "abc123", "123456");
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "抱歉该用户已注册");
		assertFalse(regist.isFinishing());
	}
}
