/*
 * Rates the find-goods service after logging in. The request list's title button opens
 * EvaluateActivity. An over-long text keeps the screen open. A short text with a rating chosen is
 * sent once and stored among the server's evaluation records.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class EvaluateActivityTest extends ShopTestCase {

	@Test
	public void rateTheFindGoodsServiceFromTheRequestList() {
		logIn();
		HelpMeToFindGoodsListActivity list = Robolectric.buildActivity(HelpMeToFindGoodsListActivity.class)
				.setup().get();
		list.findViewById(R.id.title_right_lay).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, next).setup().get();

		EditText edit = (EditText) evaluate.findViewById(R.id.edit);
		edit.setText(new String(new char[81]).replace('\0', '好')); // over 80 characters: not sent
		evaluate.findViewById(R.id.submitbtn).performClick();
		assertFalse(evaluate.isFinishing());

		// The chosen rating button is recorded by the server as type "1".
		evaluate.findViewById(R.id.bishi).performClick();
		edit.setText("回复太慢");
		evaluate.findViewById(R.id.submitbtn).performClick();
		waitUntil(evaluate::isFinishing);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> sent = server.records("evaluation");
		// A single record shows the 81-character attempt sent nothing.
		assertEquals(1, sent.size());
		assertEquals("1", sent.get(0).get("userId"));
		assertEquals("1", sent.get(0).get("type"));
		assertEquals("回复太慢", sent.get(0).get("content"));
	}
}
