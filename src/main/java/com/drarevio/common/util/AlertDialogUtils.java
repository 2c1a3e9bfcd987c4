/*
 * Shows a dialog that reports no network connection and offers to open the wireless settings.
 */
package com.drarevio.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class AlertDialogUtils {

	/**
	 * Tells that there is no network and offers the system's network settings.
	 */
	public static void setNetwork(final Context context) {
		// The context must be an Activity: a dialog needs an activity window, and the settings
		// screen is started from it without FLAG_ACTIVITY_NEW_TASK.
		new AlertDialog.Builder(context).setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
