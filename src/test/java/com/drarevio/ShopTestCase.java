package com.drarevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.drarevio.activity.R;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.db.DbOpenHelper;

import com.drarevio.server.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the shop server stand-in on a free port and points the app at it through shop.server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// DbOpenHelper keeps its first Application context in a static; each test has a new Application.
		Field helper = DbOpenHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
		server = ShopServer.start(0);
		System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty("shop.server");
		server.stop();
	}

	/** Runs the main looper until the condition holds: HTTP answers arrive from another thread. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's delayed posts (refresh and load-more after two seconds) run. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Logs the server's demo user in through the login screen, as a user would. */
	protected static LoginActivity logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText("13800000000");
		((EditText) login.findViewById(R.id.passwordEt)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(login::isFinishing);
		return login;
	}
}
