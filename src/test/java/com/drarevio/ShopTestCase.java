/*
 * Base for the Robolectric tests. Before each test it resets statics left by earlier tests, starts
 * ShopServer on a free port and puts its address in the shop.server system property. After each
 * test it waits for the app's worker threads, then clears the property and stops the server. The
 * static helpers drive screens as a user would: they tap views, build the screens those taps
 * started and pass results back. answerAll, waitUntil and idleFor run the main looper so that
 * answers posted to it get applied, while post and serverCart read or prepare the server's state
 * directly, outside the app.
 */
package com.drarevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.activity.login.LoginActivity;
import com.drarevio.data.GskApplication;
import com.drarevio.db.DbOpenHelper;
import com.drarevio.db.ShoppingCartDao;
import com.drarevio.entity.ShoppingCart;
import com.drarevio.server.ShopServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the shop server stand-in on a free port and points the app at it through shop.server; holds the steps
 * the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	/**
	 * Created anew in startServer for every test and stopped in stopServer; subclasses read its
	 * records.
	 */
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// statics outlive a test: these keep the first test's Application, the app's list of screens grows
		for (Class<?> c : new Class<?>[] {DbOpenHelper.class, LocationManagerProxy.class}) {
			// getDeclaredField fails the setup with NoSuchFieldException if either class lacks a
			// field of this name; setAccessible lets the write through whatever the field's access
			// modifier is.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		GskApplication.mList.clear();
		// Port 0 leaves the choice of port to the server and getPort reports the one it took, so
		// no fixed port has to be free.
		server = ShopServer.start(0);
		// The property must be set before any screen is built, since the app reads its server
		// address from it; only the loopback address is used.
		System.setProperty("shop.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		// Done before the server stops, because a request still in flight would otherwise fail or
		// have its answer handled in the next test.
		awaitAppThreads(); // no answer to this test may reach the next one
		System.clearProperty("shop.server");
		server.stop();
	}

	/** Waits for the threads the app started (requests, pictures, downloads, address lookups) to end. */
	protected static void awaitAppThreads() {
		// getAllStackTraces gives a snapshot of live threads, so threads started after it is taken
		// are not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches on the class of the Thread object, not on the thread's name, so only Thread
			// subclasses declared in these packages count.
			String name = t.getClass().getName();
			if (name.startsWith("net.tsz.") || name.startsWith("com.amap.") || name.startsWith("com.drarevio.")) {
				try {
					// Each join waits at most 30 seconds and returns silently on timeout, so a
					// stuck thread slows the test rather than failing it.
					t.join(30000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** Lets every request sent so far be answered and each answer be handled. */
	protected static void answerAll() {
		// Order matters: the threads must end first, so that whatever they posted to the main
		// looper is queued before idle runs it.
		awaitAppThreads();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds: HTTP answers arrive from other threads. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Deadline 30 seconds from now; fail throws an AssertionError, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		// The condition is checked before the looper runs, so a condition that already holds
		// returns at once without running queued tasks.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// The short sleep gives background threads time to post their results before the
				// next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the app's delayed posts (refresh and load-more after two seconds) run. */
	protected static void idleFor(long millis) {
		// Advances the paused main looper's clock by millis and runs the tasks that come due;
		// idleFor(0) runs only what is due now, and the tests use it to deliver a Handler message
		// they just sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static String text(View v, int id) {
		// Throws ClassCastException if the id is not a TextView and NullPointerException if it is
		// not found under v.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A list's rows, without its headers and footers. */
	protected static ListAdapter rows(ListView list) {
		// The cast assumes the list has a header or footer, because ListView wraps its adapter in
		// a HeaderViewListAdapter only then; positions in the returned adapter start at the first
		// data row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The Intent of the screen last started, which must be of this class. */
	protected static Intent next(Activity from, Class<?> screen) {
		// getNextStartedActivity takes the Intent off the shadow's record, so a second call won't
		// see it; if nothing was started the result is null and the next line throws
		// NullPointerException rather than an assertion message.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen last started, which must be of this class. */
	protected static <T extends Activity> T started(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** Taps a view and builds the screen the tap started (the record of started screens is then cleared). */
	protected static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		T screen = started(from, type);
		// Clearing the record keeps later next() calls from seeing other Intents started by the
		// same tap.
		shadowOf(from).clearNextStartedActivities();
		return screen;
	}

	/** Taps a view and builds the screen it started for a result; asked[0] keeps the request. */
	protected static <T extends Activity> T follow(Activity from, int id, Class<T> type, IntentForResult[] asked) {
		from.findViewById(id).performClick();
		// Keeps the request code so the caller can check it and later pass the result back with
		// answer.
		asked[0] = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).clearNextStartedActivities();
		return Robolectric.buildActivity(type, asked[0].intent).setup().get();
	}

	/** Hands a finished screen's answer back to the one that asked for it. */
	protected static void answer(Activity from, IntentForResult asked, Activity done) {
		// receiveResult matches asked.intent to the request code it was started with and calls
		// onActivityResult on from with done's result code and data.
		shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** The Intent MainActivity put in the tab with this tag: a device would start it as the tab's content. */
	protected static Intent tabIntent(MainActivity main, String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The tab's screen, started from the Intent in its tab spec. */
	protected static <T extends Activity> T openTab(MainActivity main, String tag, Class<T> type) {
		return Robolectric.buildActivity(type, tabIntent(main, tag)).setup().get();
	}

	/** The tab's screen in a new MainActivity. */
	protected static <T extends Activity> T openTab(String tag, Class<T> type) {
		// The new MainActivity is set up first, so its tab specs exist when the tab's Intent is
		// read.
		return openTab(Robolectric.buildActivity(MainActivity.class).setup().get(), tag, type);
	}

	/** Shares on the first platform of the share sheet just shown (the stand-in reports success); the sheet closes. */
	protected static void shareOnTheFirstPlatform() {
		// getLatestPopupWindow returns the window shown most recently in the application, so this
		// must follow the tap that opened the sheet.
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		((GridView) sheet.getContentView().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
		// waitUntil runs the looper until the latest toast has the success text and fails after 30
		// seconds.
		waitUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sheet.isShowing());
	}

	/** Picks rows of the region picker, one level after another. */
	protected static void pickRegion(ProvinceActivity picker, int... rows) {
		// Each tap is expected to move the picker to its next level, so rows are given in level
		// order, each a position in the list as it stands when tapped.
		for (int row : rows) {
			((ListView) picker.findViewById(R.id.cityList)).performItemClick(null, row, row);
		}
	}

	/** Logs the server's demo user in on a login screen started with this Intent, as a user would. */
	protected static LoginActivity logIn(Intent intent) {
		// Built with the caller's Intent so that its extras reach the login screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		type(login, R.id.usernameEt, "13800000000");
		type(login, R.id.passwordEt, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// Returns only once the login screen is finishing, which the tests take as a completed
		// login; a refused login ends in the 30-second timeout.
		waitUntil(login::isFinishing);
		return login;
	}

	protected static LoginActivity logIn() {
		return logIn(new Intent());
	}

	/** The demo user logs in on the login screen the caller asked for; the caller gets its answer. */
	protected static void logInFor(Activity caller, IntentForResult asked) {
		answer(caller, asked, logIn(asked.intent));
	}

	/** Goods a guest put in the cart on this device: goods id, quantity, goods id, quantity... */
	protected static void guestCart(String... cidAndNumber) {
		// Writes straight to the app's local cart table, as a guest's adds would, without going
		// through a screen.
		ShoppingCartDao dao = new ShoppingCartDao(RuntimeEnvironment.getApplication());
		// Arguments are read two at a time: ("1001","10","1003","10") adds two rows; an odd count
		// throws ArrayIndexOutOfBoundsException on the last pair.
		for (int i = 0; i < cidAndNumber.length; i += 2) {
			ShoppingCart row = new ShoppingCart();
			// An empty user id marks a guest's row; the tests later look guest rows up with the
			// same empty id.
			row.setUser_id("");
			row.setCid(cidAndNumber[i]);
			row.setNumber(cidAndNumber[i + 1]);
			dao.add(row);
		}
	}

	/** Posts a form to the server stand-in as the app would, to set up or read back state; returns the answer. */
	protected String post(String url, String form) throws IOException {
		// Goes to the server's port directly, not through the shop.server property.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + url).openConnection();
		// setDoOutput turns the request into a POST with the form as its body.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws IOException for an error status, so a refused request fails the
		// test instead of returning an error page.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The demo user's cart on the server: goods id → quantity. */
	protected Map<String, Integer> serverCart() throws IOException {
		Map<String, Integer> cart = new HashMap<>();
		// userId 1 is the id the demo user gets on login; each goodsList entry's brandId becomes a
		// key with num as its value, and a repeated brandId keeps the last quantity.
		new Gson().fromJson(post("/api/mobile/purchase.php?act=list", "userId=1&code=0"), JsonObject.class)
				.getAsJsonArray("goodsList").forEach(e -> cart.put(e.getAsJsonObject().get("brandId").getAsString(),
						e.getAsJsonObject().get("num").getAsInt()));
		return cart;
	}

	/** Runs an action that ends in the app's exit(): System.exit is refused, all else happens. */
	@SuppressWarnings("removal")
	protected static void assertExits(Runnable action) {
		// Kept so the previous security manager is put back even when the action fails.
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything, including setting the security manager back, while
		// checkExit refuses every exit with a SecurityException that names the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Fails unless the action reaches System.exit and its SecurityException propagates
			// out; everything the action does before that call has already run.
			assertThrows(SecurityException.class, action::run);
		} finally {
			System.setSecurityManager(before);
		}
	}
}
