/*
 * Tests the settings screen reached from the My tab's left title button. As a guest it covers the
 * reminder switch, cache clearing, the update check in both outcomes, the about page and the
 * suggestion form; a logged-in user then logs out. confirm() checks the latest dialog's message,
 * presses its positive button and idles, so the listener has run before the caller continues.
 * server, the test server from ShopTestCase, is told of a newer version to make the update dialog
 * appear.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;
import com.drarevio.data.GskApplication;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SetActivityTest extends ShopTestCase {

	private static AlertDialog confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10); // the dialog hands the click to its listener through the looper
		return dialog;
	}

	@Test
	public void clearCacheCheckForUpdatesAboutUsAndSuggestion() throws Exception {
		SetActivity set = open(openTab("MyActivity", MyActivity.class), R.id.title_left_lay, SetActivity.class);
		// A guest sees no logout button.
		assertEquals(View.GONE, set.findViewById(R.id.logoutbtn).getVisibility());

		set.findViewById(R.id.isdefaultCB).performClick(); // message reminders on, still on when the screen opens again
		assertEquals("开启提醒", ShadowToast.getTextOfLatestToast());
		// A freshly built settings screen reads the switch back as checked.
		assertTrue(((CheckBox) Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.isdefaultCB)).isChecked());

		set.findViewById(R.id.clean).performClick();
		confirm("确认要清除缓存吗？");
		// The done toast is checked only after idling three seconds past the confirm.
		idleFor(3000);
		assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());

		set.findViewById(R.id.update).performClick();
		waitUntil(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Raising the server's latest version turns the second check into the update dialog.
		server.setLatestVersion("1.1", "0");
		set.findViewById(R.id.update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "发现新版本,建议立即更新使用.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The assignment inside the condition keeps the started intent as soon as it appears.
		waitUntil(() -> (install[0] = shadowOf(set).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent points at the downloaded update.apk with the package archive type.
		assertTrue(install[0].getData().getPath().endsWith("update.apk"));

		AboutUsActivity about = open(set, R.id.aboutus, AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.title_center));
		// The label is V followed by the installed versionName.
		assertEquals("V" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
				text(about, R.id.about_version_code));

		SuggestionActivity suggestion = open(set, R.id.suggestion, SuggestionActivity.class);
		type(suggestion, R.id.context, "希望增加更多农产品");
		type(suggestion, R.id.contactinfo, "13912345678");
		suggestion.findViewById(R.id.commit).performClick();
		waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logOutClearsTheSavedLoginAndRecomputesTheBadge() throws IOException {
		// two goods in the demo user's purchase list: the tab bar shows 2 while logged in
		post("/api/mobile/purchase.php?act=add", "userId=1&goodsList=[{\"brandId\":\"1001\",\"num\":\"10\"},{\"brandId\":\"1003\",\"num\":\"50\"}]");
		logIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("2", text(main, R.id.purchase_order_count));
		assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_order_count_lay).getVisibility());

		SetActivity set = open(openTab(main, "MyActivity", MyActivity.class), R.id.title_left_lay, SetActivity.class);
		set.findViewById(R.id.logoutbtn).performClick();
		// Confirming logout finishes the settings screen and clears the user, the chosen address
		// and every saved preference.
		confirm("确认退出吗？");
		assertTrue(set.isFinishing());
		GskApplication app = (GskApplication) set.getApplication();
		assertNull(app.getUserInfo().getUserId());
		assertNull(app.getLoginAdressInfo().getAddressId());
		assertTrue(set.getSharedPreferences("gskSharedPreferences", 0).getAll().isEmpty());
		// The main screen was built before logout, and its tab bar hides the badge without being
		// rebuilt.
		assertEquals(View.GONE, main.findViewById(R.id.purchase_order_count_lay).getVisibility());
	}
}
