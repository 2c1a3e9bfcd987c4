// Stand-in for afinal's net.tsz.afinal.FinalHttp (library not served): a UTF-8 form POST over HttpURLConnection.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private int timeout = 10 * 1000;

	/**
	 * With the system property shop.server set (e.g. http://127.0.0.1:8090), it replaces the
	 * scheme, host and port of url; path and query are kept. Unset, url is returned as it is.
	 */
	public static String rewrite(String url) {
		String server = System.getProperty("shop.server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int hostStart = url.indexOf("://");
		if (hostStart < 0) {
			return url;
		}
		// afinal's FinalHttp has no such rewrite. The scan runs from just past "://" to the first
		// '/', '?' or '#', so a url with no path keeps only server. A trailing slash on server is
		// dropped so the path's own slash is not doubled.
		int pathStart = hostStart + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(pathStart);
	}

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Calls onStart here, sends the form on a background thread, then calls onSuccess with the
	 * body or onFailure on the main thread.
	 */
	public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
		callBack.onStart();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(rewrite(url)).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					byte[] body = params.toString().getBytes("UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					int code = conn.getResponseCode();
					if (code >= 300) {
						failure(callBack, new IOException("HTTP " + code), code,
								conn.getResponseMessage());
						return;
					}
					final String text = read(conn.getInputStream());
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess((T) text);
						}
					});
				} catch (IOException e) {
					failure(callBack, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	private static void failure(final AjaxCallBack<?> callBack, final Throwable t,
			final int errorNo, final String strMsg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
