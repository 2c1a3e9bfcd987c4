/*
 * Tests the home tab inside MainActivity: the product grid, the banners, the header shortcuts,
 * paging and pull-to-refresh, behaviour without the server, the update dialog and the QR scanner.
 * openHome builds MainActivity, opens the home tab by its tag and waits until both the grid
 * request and the supplier-tile request have answered. Its static form and the list, grid and
 * header helpers are shared with BrandPageActivityTest and HomeSearchActivityTest. The instance
 * form also keeps MainActivity in main, so that tests can check which tab is current or whether
 * the app is finishing.
 */
package com.drarevio.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.MainActivity;
import com.drarevio.activity.MipcaActivityCapture;
import com.drarevio.activity.R;
import com.drarevio.activity.actynotice.NoticeActivityFinal;
import com.drarevio.activity.dayboutique.BoutiqueMainActivity;
import com.drarevio.activity.procurement.ProcurementCartActivity;
import com.drarevio.activity.procurement.ProcurementOfSpecialActivity;
import com.drarevio.data.GskApplication;
import com.drarevio.view.MyImgScroll;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends ShopTestCase {

	/**
	 * Set only by the instance openHome(), so any test that reads main must call openHome() first.
	 */
	MainActivity main;

	HomeActivity openHome() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Delegates to the static form after storing main.
		return openHome(main);
	}

	/** The home tab as a device would start it from MainActivity's tab spec, once the product grid is filled. */
	static HomeActivity openHome(MainActivity main) {
		// The tab is looked up by its tag and cast to the expected activity class.
		HomeActivity home = openTab(main, "HomeActivity", HomeActivity.class);
		// the grid and the featured-supplier tiles come from two requests
		waitUntil(() -> grid(home).getCount() > 0
				&& ((ImageView) header(home).findViewById(R.id.new_locat_img1)).getDrawable() != null);
		return home;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * rows(...) gives the adapter of grid rows without the headers and footer; four goods at two a
	 * row report a count of 2.
	 */
	static ListAdapter grid(HomeActivity home) {
		return rows(list(home, R.id.homexlist));
	}

	/** The list's own header (after the pull-to-refresh one). */
	static View header(HomeActivity home) {
		ListView list = list(home, R.id.homexlist);
		// Index 0 is the pull-to-refresh header, so the header built by the list itself is at
		// index 1.
		return list.getAdapter().getView(1, null, list);
	}

	/** The last "软件升级" dialog shown, or null. */
	static AlertDialog updateDialog() {
		AlertDialog found = null;
		// Shown dialogs accumulate across the test, and the loop keeps the last match, so the
		// newest update dialog wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getTitle returns a CharSequence that may be null; String.valueOf turns it into a
			// String that the title can be compared with.
			if (d instanceof AlertDialog && "软件升级".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				found = (AlertDialog) d;
			}
		}
		return found;
	}

	/** Taps the banner page the pager shows at index. */
	private static void tapBanner(MyImgScroll pager, int index) {
		// No smooth scroll is used, so after a short idle the chosen page is already at the
		// pager's scroll position.
		pager.setCurrentItem(index, false);
		idleFor(100);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The page on screen is the child whose left edge equals the pager's horizontal scroll
			// offset.
			if (page.getLeft() == pager.getScrollX()) {
				page.performClick();
				return;
			}
		}
		// Fails the test when no child lines up with the scroll offset.
		throw new AssertionError("banner " + index + " not shown");
	}

	@Test
	public void homeShowsTheShopsDataAndOpensItsTargets() {
		HomeActivity home = openHome();
		// the grid: the first experience shop's four goods, two a row
		ListView list = list(home, R.id.homexlist);
		// Four goods at two a row give 2 grid rows.
		assertEquals(2, grid(home).getCount());
		ViewGroup row = (ViewGroup) grid(home).getView(0, null, list);
		assertEquals("岭南凉茶 310ml×24罐", text(row.getChildAt(0), R.id.home_grid_proname));
		assertEquals("￥：72.00", text(row.getChildAt(0), R.id.home_grid_pri));

		// banners: a view is counted, then the product, the sign-up page or the browser opens
		MyImgScroll pager = (MyImgScroll) header(home).findViewById(R.id.myvp);
		// Banner 0 opens a product, banner 1 the sign-up page and banner 2 the browser.
		tapBanner(pager, 0);
		assertEquals("1001", next(home, BoutiqueMainActivity.class).getStringExtra("brandId"));
		tapBanner(pager, 1);
		assertTrue(next(home, SignUpActivity.class).getStringExtra("acurl").endsWith("/upload/signup.html"));
		tapBanner(pager, 2);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().endsWith("/upload/about.html"));
		// Each banner tap records one pvCount hit on the server, so three taps give three records.
		waitUntil(() -> server.records("pvCount").size() == 3);
		// A TreeSet sorts the adIds, so the order in which the requests arrive does not matter:
		// the result is [1, 2, 3].
		Set<String> viewed = new TreeSet<>();
		server.records("pvCount").forEach(r -> viewed.add(r.get("adId")));
		assertEquals("[1, 2, 3]", viewed.toString());

		View head = header(home);
		head.findViewById(R.id.today_img).performClick();
		Intent pick = next(home, BoutiqueMainActivity.class);
		assertEquals("1003", pick.getStringExtra("brandId"));
		assertEquals("1", pick.getStringExtra("BoutiqueMainFlag"));
		head.findViewById(R.id.activities_notice).performClick();
		assertEquals("1", next(home, NoticeActivityFinal.class).getStringExtra("acId"));
		head.findViewById(R.id.purchase).performClick();
		next(home, ProcurementOfSpecialActivity.class);
		head.findViewById(R.id.near).performClick();
		next(home, NearbyActivity.class);
		head.findViewById(R.id.new_locat_img2).performClick();
		Intent brand = next(home, BrandPageActivity.class);
		assertEquals("2", brand.getStringExtra("SubjectId"));
		assertEquals("上海申城日用品有限公司", brand.getStringExtra("subjectName"));
		home.findViewById(R.id.searchbtn).performClick();
		idleFor(0);
		// The search button switches MainActivity's tab to the look-goods tab; idleFor(0) runs the
		// posted tab change first.
		assertEquals("KanHuoActivity", main.getTabHost().getCurrentTabTag());

		// The second cell of the first row is the second good, brandId 1002.
		row.getChildAt(1).performClick();
		assertEquals("1002", next(home, BoutiqueMainActivity.class).getStringExtra("brandId"));
	}

	@Test
	public void gridLoadsMoreAndRefreshesToTheFirstPage() {
		server.addGoods("1001", 7); // the first shop now sells 11 goods: pages of 10 and 1
		HomeActivity home = openHome();
		// 10 goods on the first page give 5 rows.
		assertEquals(5, grid(home).getCount());
		ListView list = list(home, R.id.homexlist);
		// the footer: tapping it loads the next page, appended after two seconds
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idleFor(2000);
		// The page with the 11th good adds a sixth row.
		waitUntil(() -> grid(home).getCount() == 6);
		// the last row, half full, in a row view the list recycles
		ViewGroup last = (ViewGroup) grid(home).getView(5, grid(home).getView(0, null, list), list);
		// The 11th good is the 7th one added.
		assertEquals("岭南凉茶 310ml×24罐 7", text(last.getChildAt(0), R.id.home_grid_proname));
		// The empty second cell of a half-full row is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, last.getChildAt(1).getVisibility());

		// pulled down and let go: the grid starts again from the first page
		pullDown(list);
		// After the refresh only the first page, 5 rows, is left.
		waitUntil(() -> grid(home).getCount() == 5);
	}

	private static void pullDown(ListView list) {
		// The finger goes down at y 10, moves through 40 and 60 to 400 and is lifted at 400; x
		// stays at 100 and the events are 10 ms apart.
		int[] ys = {10, 40, 60, 400, 400};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, 100, ys[i], 0));
		}
		// The refresh completes after a delay, so two seconds are allowed to pass.
		idleFor(2000);
	}

	@Test
	public void withoutTheServerTheHomeScreenStaysUsable() {
		HomeActivity home = openHome();
		ListView list = list(home, R.id.homexlist);
		System.setProperty("shop.server", "http://127.0.0.1:1"); // the server cannot be reached
		pullDown(list);
		// Lets the refresh request fail before the grid is checked.
		answerAll();
		// the grid was emptied for the refresh and the list knows it
		assertEquals(0, grid(home).getCount());
		// A mismatch here would mean the adapter changed without the ListView being notified.
		assertEquals(list.getAdapter().getCount(), list.getCount());

		// a home screen whose requests failed: banners and supplier tiles open nothing
		HomeActivity bare = openTab(main, "HomeActivity", HomeActivity.class);
		answerAll();
		tapBanner((MyImgScroll) header(bare).findViewById(R.id.myvp), 0);
		header(bare).findViewById(R.id.new_locat_img1).performClick();
		header(bare).findViewById(R.id.new_locat_img2).performClick();
		// Neither the banner nor the two supplier tiles started anything.
		assertNull(shadowOf(bare).getNextStartedActivity());
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		// The second argument "0" is the non-forced kind; the next test shows that "1" makes
		// cancel exit.
		server.setLatestVersion("1.1", "0");
		HomeActivity home = openHome();
		waitUntil(() -> updateDialog() != null);
		AlertDialog dialog = updateDialog();
		// The positive button starts the download, which ends in an install intent.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is read back to check that the download for version 1.1 was saved.
		String apk = new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8");
		assertTrue(apk.contains("shop-1.1.apk"));
	}

	@Test
	public void updateIsOfferedOnlyForAnotherVersionAndAForcedOneExitsOnCancel() {
		openHome(); // the server announces the app's own version, 1.0
		answerAll();
		// The same version gives no dialog, not even once every request has answered.
		assertNull(updateDialog());

		server.setLatestVersion("1.1", "0");
		HomeActivity home = openHome();
		waitUntil(() -> updateDialog() != null);
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(0);
		// A plain cancel only closes the dialog and leaves the home screen open.
		assertFalse(updateDialog().isShowing());
		assertFalse(home.isFinishing());

		server.setLatestVersion("1.2", "1");
		// The old dialog stays in the list of shown dialogs, so it is remembered; otherwise the
		// wait below would see it and return at once.
		AlertDialog first = updateDialog();
		HomeActivity forced = openHome();
		waitUntil(() -> updateDialog() != first);
		updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// For a forced update, cancel exits the whole app, so the next idle is expected to exit.
		assertExits(() -> idleFor(0));
		assertTrue(forced.isFinishing());
		// The exit also finishes MainActivity, not only the home tab.
		assertTrue(main.isFinishing());
	}

	/** Runs the scanner on one preview frame showing a QR code of the text; returns its result. */
	private static Intent scanned(Intent intent, String text) throws Exception {
		ActivityController<MipcaActivityCapture> scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup();
		// The camera is read through reflection, from a private field, so that one preview frame
		// can be delivered to it.
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner.get());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn 40 pixels smaller than the preview height, which leaves a 20-pixel
		// white margin.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height - 40, size.height - 40);
		// A YUV 4:2:0 frame is a full-size luminance plane plus half as many chroma bytes, so 640
		// by 480 would need 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Every byte is set to 255, so the luminance plane is white.
		Arrays.fill(frame, (byte) 255);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module sets one luminance byte to 0, offset by the 20-pixel margin
					// in both directions.
					frame[(y + 20) * size.width + x + 20] = 0;
				}
			}
		}
		// Delivering the frame runs the decoder, which finishes the scanner with RESULT_OK and the
		// decoded text.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(scanner.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
		return shadowOf(scanner.get()).getResultIntent();
	}

	@Test
	public void scannedPurchaseCodeOpensThePurchaseTabAfterLogin() throws Exception {
		HomeActivity home = openHome();
		home.findViewById(R.id.sweepbtn).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());
		// Request code 1 is the one under which home reads the scan result back.
		assertEquals(1, scan.requestCode);

		// the scanner decodes the camera's frame; a guest logs in first, then lands on the purchase tab
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, scanned(scan.intent, "purchaseCode:PC0001"));
		// The purchase code is stored on the application object, ready for after the login.
		assertEquals("PC0001", ((GskApplication) home.getApplication()).getPurchaseCode());
		ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
		// A guest is sent to log in under request code 6000, and the extra marks that the login
		// came from a scan.
		assertEquals(6000, asked.requestCode);
		assertEquals("1", asked.intent.getStringExtra("SAOYISAOback"));
		logInFor(home, asked);
		idleFor(0);
		// Once the login answers, the purchase tab is made current.
		assertEquals("PurchaseOrderActivity", main.getTabHost().getCurrentTabTag());
		// the purchase list shows the code's two goods; the code is used once
		ProcurementCartActivity cart = openTab(main, "PurchaseOrderActivity", ProcurementCartActivity.class);
		waitUntil(() -> rows(list(cart, R.id.listview)).getCount() == 2);
		// Filling the purchase list uses up the stored code.
		assertNull(((GskApplication) home.getApplication()).getPurchaseCode());
		main.findViewById(R.id.home_page).performClick();
		// The same code is passed again in a hand-built result intent of the scanner's shape, this
		// time with a user already logged in.
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "purchaseCode:PC0001"));
		idleFor(0);
		assertEquals("PurchaseOrderActivity", main.getTabHost().getCurrentTabTag()); // logged in: straight there
		assertNull(shadowOf(home).getNextStartedActivityForResult()); // no login asked this time

		// a product link opens the product; any other text opens the browser
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://www.marketapp.example/g/1004.html"));
		// For a product link, the product id is taken from the link's file name.
		assertEquals("1004", next(home, BoutiqueMainActivity.class).getStringExtra("brandId"));
		shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://example.org/x"));
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Any other text is opened unchanged as a browser link.
		assertEquals("http://example.org/x", browser.getDataString());
	}
}
