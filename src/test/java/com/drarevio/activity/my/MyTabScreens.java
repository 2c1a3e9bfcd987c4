package com.drarevio.activity.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarevio.activity.MainActivity;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.server.ShopServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Steps the My tab's tests share: opening screens as the app opens them and answering them back. */
final class MyTabScreens {

	private MyTabScreens() {
	}

	/** MainActivity, with the My tab started from the Intent MainActivity put in its tab spec. */
	static MyActivity openMyTab() {
		return openMyTab(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	static MyActivity openMyTab(MainActivity main) {
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("MyActivity")).getContentAsIntent();
		return Robolectric.buildActivity(MyActivity.class, tab).setup().get();
	}

	/** Clicks a view and builds the screen that click started (the record of started screens is then cleared). */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		Intent started = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Clicks a view and builds the screen it started for a result; asked[0] keeps the request. */
	static <T extends Activity> T follow(Activity from, int id, Class<T> type, ShadowActivity.IntentForResult[] asked) {
		from.findViewById(id).performClick();
		asked[0] = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).clearNextStartedActivities();
		return Robolectric.buildActivity(type, asked[0].intent).setup().get();
	}

	/** Hands a finished screen's answer back to the one that asked for it. */
	static void answer(Activity from, ShadowActivity.IntentForResult asked, Activity done) {
		shadowOf(from).receiveResult(asked.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Picks rows of the region picker, one level after another. */
	static void pickRegion(ProvinceActivity picker, int... rows) {
		for (int row : rows) {
			((ListView) picker.findViewById(R.id.cityList)).performItemClick(null, row, row);
		}
	}

	/** Posts a form to the server stand-in as the app would, to set up what a test starts from; returns the answer. */
	static String post(ShopServer server, String url, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
