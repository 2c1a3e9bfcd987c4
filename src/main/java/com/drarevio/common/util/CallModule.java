/*
 * Builds the Intent that dials a number at once; ACTION_CALL needs the CALL_PHONE permission.
 */
package com.drarevio.common.util;

import android.content.Intent;
import android.net.Uri;

public class CallModule {

	/**
	 * @return the Intent that calls the number
	 */
	public Intent CallNumber(String phoneNumber) {
		return new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
	}
}
