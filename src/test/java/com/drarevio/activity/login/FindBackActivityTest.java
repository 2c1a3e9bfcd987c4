/*
 * Runs password recovery end to end. The login screen's findback link opens FindBackActivity,
 * where an SMS code is requested and read back from the test server. A mismatched repeat is
 * refused before anything is sent. A successful reset then hands over to a new login screen, where
 * only the new password works.
 */
package com.drarevio.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindBackActivityTest extends ShopTestCase {

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.findback).performClick();
		FindBackActivity findBack = started(first, FindBackActivity.class);

		type(findBack, R.id.nameET, "13800000000");
		findBack.findViewById(R.id.get_vercode_btn).performClick();
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		type(findBack, R.id.passwordET, "654321");
		// The repeat differs by one digit, so the commit is refused on the spot and the toast is
		// read without waiting.
		type(findBack, R.id.repasswordET, "654320");
		type(findBack, R.id.vercodeET, server.lastCode("13800000000"));
		findBack.findViewById(R.id.commitbtn).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(findBack, R.id.repasswordET, "654321");
		findBack.findViewById(R.id.commitbtn).performClick();
		waitUntil(findBack::isFinishing);
		assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());

		LoginActivity login = started(findBack, LoginActivity.class);
		type(login, R.id.usernameEt, "13800000000");
		// The old password must now be refused by the server.
		type(login, R.id.passwordEt, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		type(login, R.id.passwordEt, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		// A result Intent shows the login completed and answered its caller.
		assertTrue(shadowOf(login).getResultIntent() != null);
	}
}
