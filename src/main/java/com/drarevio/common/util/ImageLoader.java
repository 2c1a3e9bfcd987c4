package com.drarevio.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import net.tsz.afinal.FinalHttp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures over HTTP into ImageViews. The url goes through FinalHttp.rewrite, as every
 * request of the app does.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	private static final int TIMEOUT = 10 * 1000;

	/** The last url asked for each view; only that one is shown (list rows are reused). Main thread only. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
	}

	/**
	 * Loads url on a background thread and sets it on imageView on the main thread.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		requested.put(imageView, url);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(requested.get(imageView))) {
							requested.remove(imageView);
							imageView.setImageBitmap(bitmap);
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
