/*
 * A single shared instance. init installs it as the process-wide default handler and remembers the
 * handler it replaced, so uncaughtException can pass each crash on after logging it.
 */
package com.drarevio.common.util;

import android.content.Context;
import android.util.Log;

/**
 * Default handler of uncaught exceptions: logs the crash, then hands it to the handler that was
 * in place before (on a device, the one that ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static final CrashHandler instance = new CrashHandler();

	/**
	 * Null when no handler was installed before init, or when init was never called;
	 * uncaughtException then prints the trace itself.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not make this handler its own predecessor.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Logged first, so the trace reaches logcat under this tag even if the next handler ends
		// the process.
		Log.e(TAG, "uncaught exception in " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// No handler before this one: print the trace, as the VM would.
			ex.printStackTrace();
		}
	}
}
