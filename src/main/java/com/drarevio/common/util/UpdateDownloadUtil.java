/*
 * Streams the file at the given URL into update.apk on a worker thread while a modal horizontal
 * ProgressDialog shows the running byte count. Every dialog, toast and install call is posted
 * through a Handler on the main looper, because the worker thread must not touch views. On success
 * the dialog is dismissed and ACTION_VIEW is started on the file with the package-archive MIME
 * type. On an IOException the dialog is dismissed and a short toast is shown instead, and the
 * connection is disconnected in both cases.
 */
package com.drarevio.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app, showing the progress, and hands it to the package
 * installer.
 */
public class UpdateDownloadUtil {

	private static final String TAG = "UpdateDownloadUtil";
	private static final String FILE_NAME = "update.apk";

	private final Context context;
	/**
	 * Bound to the main looper, so runnables posted from the download thread run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UpdateDownloadUtil(Context context) {
		this.context = context;
	}

	public void downFile(final String url) {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Not cancelable, so the dialog stays up until the success or the failure runnable
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					// getContentLength returns -1 when the server sends no length; setMax is then
					// skipped and the dialog keeps its default maximum.
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					if (length > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setMax(length);
							}
						});
					}
					// getExternalFilesDir returns null when shared storage is unavailable, and the
					// app's internal files dir is used instead; the fixed name means each download
					// overwrites the previous one.
					File dir = context.getExternalFilesDir(null);
					final File file = new File(dir != null ? dir : context.getFilesDir(), FILE_NAME);
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count = 0;
					int n;
					// read returns -1 at end of stream, and each chunk posts the running total;
					// for example, a 20000-byte body read in full 8192-byte chunks posts 8192,
					// 16384 and then 20000.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						count += n;
						// A final copy is needed because the anonymous Runnable can capture only
						// final locals, and count keeps changing.
						final int done = count;
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.setProgress(done);
							}
						});
					}
					out.close();
					in.close();
					// Install is posted only after every byte has been written and both streams
					// are closed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							install(file);
						}
					});
				} catch (IOException e) {
					// Connection, read and file-write failures all end here on the worker thread,
					// so the toast has to be posted to the main thread.
					Log.w(TAG, "download failed: " + url, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					// Runs after success and after failure; conn is still null only if opening the
					// connection threw.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Starts the system viewer for the file by MIME type; FLAG_ACTIVITY_NEW_TASK lets this start
	 * from whatever Context was passed, including a non-activity one.
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
