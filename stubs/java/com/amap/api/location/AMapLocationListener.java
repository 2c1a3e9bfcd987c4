// Stand-in for AMap's com.amap.api.location.AMapLocationListener (SDK not served at this API).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
