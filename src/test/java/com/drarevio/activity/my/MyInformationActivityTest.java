/*
 * Tests the profile screen opened from the logged-in My tab: the head picture from the gallery or
 * camera, the contact, company address and industry fields, and the input screen's checks. Picking
 * a picture starts an activity for a result, whose answer receiveResult delivers. The upload then
 * goes to the test server and changes the application's user info and the saved login.
 * MediaScanner is registered as the media provider and answers queries without any file path
 * column.
 */
package com.drarevio.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.drarevio.ShopTestCase;
import com.drarevio.activity.ProvinceActivity;
import com.drarevio.activity.R;
import com.drarevio.data.GskApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyInformationActivityTest extends ShopTestCase {

	/** The profile screen as the logged-in My tab opens it. */
	private static MyInformationActivity openProfile() {
		logIn();
		return open(openTab("MyActivity", MyActivity.class), R.id.top_logined, MyInformationActivity.class);
	}

	@Test
	public void headPictureFromTheGalleryIsCroppedUploadedAndShown() {
		MyInformationActivity info = openProfile();
		info.findViewById(R.id.infoimgLay).performClick();
		// The head picture row opens a popup; its pick button starts the gallery request checked
		// below.
		shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("true", gallery.intent.getStringExtra("crop"));

		// A 200 by 200 red bitmap is handed back in the data extra as if the gallery had already
		// cropped it.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		GskApplication app = (GskApplication) info.getApplication();
		// The upload finishes later, so the head path is polled until it is no longer empty.
		waitUntil(() -> !app.getUserInfo().getHead().isEmpty());
		assertTrue(app.getUserInfo().getHead().contains("/upload/head/1_"));
		// The new path is also written into the saved login in shared preferences.
		assertTrue(info.getSharedPreferences("gskSharedPreferences", 0).getString("loginInfo", "").contains("/upload/head/1_"));
		assertNotNull(((ImageView) info.findViewById(R.id.infoheadimg)).getDrawable());

		// a gallery whose provider hands over the picture but no file path
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The same bitmap, as PNG bytes, is what the resolver returns when the picked Uri is
		// opened.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		// The previous head path is kept so the wait below ends only once a second upload has
		// changed it.
		String first = app.getUserInfo().getHead();
		info.findViewById(R.id.infoimgLay).performClick();
		shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> !app.getUserInfo().getHead().equals(first));
	}

	@Test
	public void contactCompanyAddressAndIndustriesAreSaved() {
		MyInformationActivity info = openProfile();
		// Both fields are prefilled from the logged-in user's profile.
		assertEquals("王先生", text(info, R.id.contactName));
		assertEquals("农副产品、食品工业", text(info, R.id.industryfocused));
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];

		MyCommonInputActivity input = follow(info, R.id.contactLay, MyCommonInputActivity.class, asked);
		assertEquals("王先生", text(input, R.id.edittext));
		type(input, R.id.edittext, "李女士");
		input.findViewById(R.id.title_right_lay).performClick();
		waitUntil(input::isFinishing);
		// answer() passes the input screen's result back, and the contact label shows the new
		// value at once.
		answer(info, asked[0], input);
		assertEquals("李女士", text(info, R.id.contactName));

		ProvinceActivity picker = follow(info, R.id.companyAdressLay, ProvinceActivity.class, asked);
		pickRegion(picker, 2, 1, 1); // 广东 > 深圳市 > 南山区
		answer(info, asked[0], picker);
		// Polling for both makes sure the server save has been reported before the label is
		// checked.
		waitUntil(() -> "修改资料成功".equals(ShadowToast.getTextOfLatestToast()) && text(info, R.id.companyAdress).startsWith("广东"));
		assertEquals("广东-深圳市-南山区", text(info, R.id.companyAdress));

		IndustryConcernsActivity industries = follow(info, R.id.industryfocusedLay, IndustryConcernsActivity.class, asked);
		GridView grid = (GridView) industries.findViewById(R.id.number_gridView);
		grid.performItemClick(null, 0, 0); // drops 农副产品
		grid.performItemClick(null, 4, 4); // adds 建材装饰
		// This screen confirms with the title text, not the title layout the other forms use.
		industries.findViewById(R.id.title_right).performClick();
		waitUntil(industries::isFinishing);
		answer(info, asked[0], industries);
		// The remaining industry and the added one are joined with 、 in grid order.
		assertEquals("食品工业、建材装饰", text(info, R.id.industryfocused));

		// what the server now holds is what the next login brings back
		GskApplication app = (GskApplication) info.getApplication();
		// The user id is cleared before logging in again, so the values checked next come from
		// that login rather than from what the screen left in memory.
		app.getUserInfo().setUserId(null);
		logIn();
		assertEquals("李女士", app.getUserInfo().getContact());
		// The server returns the address without the dashes the screen shows.
		assertEquals("广东深圳市南山区", app.getUserInfo().getAddress());
		assertEquals("2,5", app.getUserInfo().getIndustryType());
	}

	/**
	 * The device's media scanner: Intent has it turn the camera's file:// target into a media Uri. Its queries
	 * answer without a file path column.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The path arrives as arg and comes back as a file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns an empty cursor whose only column is the display name, so no query made here
			// yields a file path.
			return new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void cancelledCameraAndCityWithoutDistrictsChangeNothing() {
		MyInformationActivity info = openProfile();
		// The camera is tried with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The same capture is answered first with cancel, then with OK, to check that only the OK
		// answer starts a crop.
		for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
			info.findViewById(R.id.infoimgLay).performClick();
			shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			shadowOf(info).receiveResult(camera.intent, result, null);
			ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
			if (result == Activity.RESULT_CANCELED) {
				assertNull(crop);
			} else {
				assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
				// The crop works on the Uri the camera was told to write to.
				assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
			}
		}

		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		ProvinceActivity picker = follow(info, R.id.companyAdressLay, ProvinceActivity.class, asked);
		pickRegion(picker, 2, 2); // 广东 > 东莞市, which has no districts
		// Choosing a city without districts closes the picker at once.
		assertTrue(picker.isFinishing());
		answer(info, asked[0], picker);
		// The company address keeps its earlier value, shown without dashes as it was loaded.
		assertEquals("北京北京市东城区", text(info, R.id.companyAdress));
	}

	@Test
	public void inputScreenRefusesEmptyAndMalformedNumbers() {
		MyInformationActivity info = openProfile();
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		MyCommonInputActivity phone = follow(info, R.id.phoneLay, MyCommonInputActivity.class, asked);
		assertEquals("13800000000", text(phone, R.id.edittext));
		// The delete button empties the field, so saving meets the empty check.
		phone.findViewById(R.id.deletebtn).performClick();
		phone.findViewById(R.id.title_right_lay).performClick();
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		// Eleven digits starting with 12 are refused as a mobile number.
		type(phone, R.id.edittext, "12345678901");
		phone.findViewById(R.id.title_right_lay).performClick();
		assertEquals("手机号输入不正确", ShadowToast.getTextOfLatestToast());

		MyCommonInputActivity tel = follow(info, R.id.fixedlineLay, MyCommonInputActivity.class, asked);
		assertEquals("010-65230000", text(tel, R.id.edittext2));
		// The fixed-line screen uses its second text field; four digits are refused.
		type(tel, R.id.edittext2, "6523");
		tel.findViewById(R.id.title_right_lay).performClick();
		assertEquals("电话号输入不正确", ShadowToast.getTextOfLatestToast());
		// After a short idle neither screen has finished and the stored phone is unchanged, so
		// refused input saves nothing.
		idleFor(100);
		assertFalse(phone.isFinishing() || tel.isFinishing());
		assertEquals("13800000000", ((GskApplication) info.getApplication()).getUserInfo().getPhone());

		// A valid number closes the screen and updates the user info.
		type(phone, R.id.edittext, "19912345678");
		phone.findViewById(R.id.title_right_lay).performClick();
		waitUntil(phone::isFinishing);
		assertEquals("19912345678", ((GskApplication) info.getApplication()).getUserInfo().getPhone());
	}
}
