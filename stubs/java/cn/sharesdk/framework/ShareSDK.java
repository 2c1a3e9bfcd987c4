// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (share client, not served): hands out Platforms that send nothing.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
		devInfo.put(platform, info);
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
