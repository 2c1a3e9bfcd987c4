// Stand-in for com.amap.map2d.demo.util.ToastUtil, a helper of AMap's demo app (not a served library): shows a Toast.
package com.amap.map2d.demo.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
}
