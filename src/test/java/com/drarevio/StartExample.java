/*
 * Runs one cold start as a device would: it resolves the launcher Intent from the package manager,
 * builds that screen, then the MainActivity it started, then the current tab's screen from the tab
 * spec's Intent. It waits for the home list to fill and its pictures to load, draws the window
 * into a bitmap saved as a PNG, and prints the visible texts of the home screen and the tab bar.
 */
package com.drarevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevio.activity.MainActivity;
import com.drarevio.activity.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, against the shop server stand-in on this machine (ShopTestCase starts it): the
 * launcher, then MainActivity and its home tab. Saves a picture of the home screen to target/home-screen.png and
 * prints the texts on it. Left out of the plain test run; run it with
 * mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartExample extends ShopTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// the launcher's intent, as the device's home screen sends it
		Context context = RuntimeEnvironment.getApplication();
		// The launcher screen is looked up rather than named, so the test follows whatever the
		// manifest declares.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity start = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		// The launcher's started Intent is expected to target MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();

		// the host starts the current tab's activity from the Intent MainActivity put in its spec
		Intent tab = tabIntent(main, main.getTabHost().getCurrentTabTag());
		Activity home = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(tab.getComponent().getClassName()), tab).setup().get();
		// rows() unwraps the list's header and footer, so the wait ends when the first data row
		// arrives.
		waitUntil(() -> rows(home.findViewById(R.id.homexlist)).getCount() > 0);
		// Each round advances the clock 100 ms so that layout and delayed posts run, then lets
		// picture threads end and applies their results; three rounds cover frames and the
		// pictures they request.
		for (int i = 0; i < 3; i++) { // frames, then the pictures they show
			idleFor(100);
			answerAll();
		}

		View screen = home.getWindow().getDecorView();
		// The qualifiers give a 360×800 dp screen at xhdpi, two pixels per dp, so the decor view
		// comes to about 720 by 1600 pixels; NATIVE graphics mode is what makes draw produce real
		// pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/home-screen.png");
		// mkdirs creates the target folder if it does not exist yet; its result is not checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Home screen saved to " + file.getAbsolutePath());
		System.out.println("Texts on the home screen:");
		printTexts(screen);
		System.out.println("Texts on the tab bar:");
		printTexts(main.getWindow().getDecorView());
		// A non-empty file shows the PNG was written; what the picture shows is not checked.
		assertTrue(file.length() > 0);
	}

	/** Prints the text of each TextView that shows on the screen, top to bottom. */
	private static void printTexts(View v) {
		// A hidden view hides its whole subtree, so the walk stops there.
		if (!v.isShown()) {
			return;
		}
		// getGlobalVisibleRect returns false for a view entirely outside the window, so texts
		// scrolled out of sight are skipped, and so are empty texts.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			// Children are visited depth first in child index order.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
