// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (share client, not served): hands out Platforms that send nothing.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	/**
	 * Empty here; ShareSDK initializes itself in this call.
	 */
	public static void initSDK(Context context) {
	}

	/** No client is reached, so the platforms' app keys are not needed. */
	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}

	public static Platform getPlatform(String name) {
		return new Platform();
	}
}
