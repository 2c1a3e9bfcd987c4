/*
 * Reads and writes strings in the "drarevio" preferences file, which is a separate file from the
 * "gskSharedPreferences" that StartActivity reads.
 */
package com.drarevio.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's shared preferences.
 */
public class PreferencesUtils {

	private static final String PREFERENCE_NAME = "drarevio";

	/**
	 * @return the value, or null when the key was never set
	 */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to disk before returning, and its success flag is discarded.
		editor.commit();
	}
}
