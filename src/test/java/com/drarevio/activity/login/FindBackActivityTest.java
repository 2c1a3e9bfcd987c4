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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FindBackActivityTest extends ShopTestCase {

	private static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void resetThePasswordThenLogInWithTheNewOne() {
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		first.findViewById(R.id.findback).performClick();
		FindBackActivity findBack = Robolectric
				.buildActivity(FindBackActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();

		text(findBack, R.id.nameET, "13800000000");
		findBack.findViewById(R.id.get_vercode_btn).performClick();
		waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		text(findBack, R.id.passwordET, "654321");
		text(findBack, R.id.repasswordET, "654320");
		text(findBack, R.id.vercodeET, server.lastCode("13800000000"));
		findBack.findViewById(R.id.commitbtn).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		text(findBack, R.id.repasswordET, "654321");
		findBack.findViewById(R.id.commitbtn).performClick();
		waitUntil(findBack::isFinishing);
		assertEquals("密码找回成功", ShadowToast.getTextOfLatestToast());

		Intent next = shadowOf(findBack).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		text(login, R.id.usernameEt, "13800000000");
		text(login, R.id.passwordEt, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		text(login, R.id.passwordEt, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		assertTrue(shadowOf(login).getResultIntent() != null);
	}
}
