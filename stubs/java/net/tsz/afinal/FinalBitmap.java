// Stand-in for afinal's net.tsz.afinal.FinalBitmap (library not served): loads a picture over HTTP into a view.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class FinalBitmap {

	private static final String TAG = "FinalBitmap";
	private static final int TIMEOUT = 10 * 1000;
	private static FinalBitmap instance;

	/** The last url asked for each view; only that one is shown (list rows are reused). Main thread only. */
	private final Map<View, String> requested = new WeakHashMap<View, String>();
	private int loadingImage;

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}

	/** Picture shown while loading (0: none). */
	public void configLoadingImage(int resId) {
		loadingImage = resId;
	}

	/** Each picture loads on its own thread here, so there is no pool to size. */
	public void configBitmapLoadThreadSize(int size) {
	}

	/** Nothing is cached here, so the cache settings change nothing. */
	public void configDiskCachePath(String path) {
	}

	public void configDiskCacheSize(int size) {
	}

	public void configMemoryCacheSize(int size) {
	}

	/** Nothing is cached here, so there is nothing to clear. */
	public void clearCache() {
	}

	/** Nothing is cached here, so there is nothing to clear. */
	public void clearDiskCache() {
	}

	/**
	 * Loads url (after FinalHttp.rewrite) on a background thread and, on the main thread, sets it
	 * as the picture of an ImageView or as the background of any other view.
	 */
	public void display(final View view, final String url) {
		requested.put(view, url);
		if (loadingImage != 0) {
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(loadingImage);
			} else {
				view.setBackgroundResource(loadingImage);
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					// A failed load leaves the loading picture in place; afinal can show a picture
					// set with configLoadfailImage, which this stub lacks.
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(requested.get(view))) {
							requested.remove(view);
							if (view instanceof ImageView) {
								((ImageView) view).setImageBitmap(bitmap);
							} else {
								view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
							}
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(FinalHttp.rewrite(url)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			// Decoded at full size; afinal scales each picture down to its configured maximum
			// width and height first.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			Log.w(TAG, "cannot load " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
