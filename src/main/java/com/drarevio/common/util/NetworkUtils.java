/*
 * Checks whether the device has a usable network connection right now.
 */
package com.drarevio.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * @return true when a network connection is up
	 */
	public static boolean IsHaveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// The active network is null when no network is up, so that case returns false.
		return info != null && info.isConnected();
	}
}
