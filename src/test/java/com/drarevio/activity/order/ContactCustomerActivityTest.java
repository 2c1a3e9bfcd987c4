package com.drarevio.activity.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactCustomerActivityTest extends ShopTestCase {

	@Test
	public void phoneRowCallsTheServiceNumber() {
		ContactCustomerActivity contact = Robolectric.buildActivity(ContactCustomerActivity.class).setup().get();
		contact.findViewById(R.id.phoneLay).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
