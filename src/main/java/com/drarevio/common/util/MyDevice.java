/*
 * Hands out the system phone service for the context given to the constructor.
 */
package com.drarevio.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MyDevice {

	private final Context context;

	public MyDevice(Context context) {
		this.context = context;
	}

	/**
	 * @return the phone service; its getDeviceId() identifies this device
	 */
	public TelephonyManager getDevice() {
		// Reading the device id from it needs the READ_PHONE_STATE permission.
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
