package com.drarevio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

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
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RegistActivity.class, next).setup().get();
	}

	private static void fill(Activity a, String tel, String password, String again, String code) {
		((EditText) a.findViewById(R.id.nameET)).setText(tel);
		((EditText) a.findViewById(R.id.passwordET)).setText(password);
		((EditText) a.findViewById(R.id.repasswordET)).setText(again);
		((EditText) a.findViewById(R.id.vercodeET)).setText(code);
	}

	private static void toast(Runnable click, String text) {
		click.run();
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() {
		RegistActivity regist = openFromLogin();
		regist.findViewById(R.id.fuwutiaokuan).performClick();
		Intent terms = shadowOf(regist).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals("http://test.shop.example/upload/agreement.html", terms.getStringExtra("url"));

		fill(regist, "13911112222", "abc123", "abc123", "");
		toast(() -> regist.findViewById(R.id.get_vercode_btn).performClick(), "发送成功");
		((EditText) regist.findViewById(R.id.vercodeET)).setText(server.lastCode("13911112222"));
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "注册成功");
		assertTrue(regist.isFinishing());

		Intent next = shadowOf(regist).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText("13911112222");
		((EditText) login.findViewById(R.id.passwordEt)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		assertEquals("13911112222", ((GskApplication) login.getApplication()).getUserInfo().getUserName());
	}

	@Test
	public void formChecksInOrderAndServerRefusals() {
		RegistActivity regist = openFromLogin();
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
		regist.findViewById(R.id.get_vercode_btn).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		fill(regist, "13911112222", "abc123", "abc123", "");
		toast(() -> regist.findViewById(R.id.get_vercode_btn).performClick(), "发送成功");
		((EditText) regist.findViewById(R.id.vercodeET)).setText(server.lastCode("13911112222") + "9");
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "验证码错误");
		fill(regist, "13800000000", "abc123", "abc123", "123456");
		toast(() -> regist.findViewById(R.id.registbtn).performClick(), "抱歉该用户已注册");
		assertFalse(regist.isFinishing());
	}
}
