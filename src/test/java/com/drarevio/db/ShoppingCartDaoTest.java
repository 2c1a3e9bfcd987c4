package com.drarevio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.drarevio.entity.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShoppingCartDaoTest {

	private static ShoppingCart item(String cid, String number) {
		ShoppingCart model = new ShoppingCart();
		model.setUser_id("");
		model.setCid(cid);
		model.setNumber(number);
		return model;
	}

	@Test
	public void guestCartAddCountMoveToUserAndDelete() {
		ShoppingCartDao dao = new ShoppingCartDao(RuntimeEnvironment.getApplication());
		int first = dao.add(item("7", "1"));
		int second = dao.add(item("9", "2"));
		assertEquals(first + 1, second);
		assertEquals(2, dao.getSumNum(""));

		ShoppingCart again = dao.getItemById("", "7");
		again.setNumber("3");
		assertEquals(1, dao.updateNumber(again));
		assertEquals("3", dao.getItemById("", "7").getNumber());

		List<ShoppingCart> moved = dao.getDatasAndDelete("u1");
		assertEquals(2, moved.size());
		assertEquals("u1", moved.get(0).getUser_id());
		assertEquals(2, dao.deleteByUseridIsnull());
		assertEquals(0, dao.getSumNum(""));
		assertNull(dao.getItemById("", "9"));
	}
}
