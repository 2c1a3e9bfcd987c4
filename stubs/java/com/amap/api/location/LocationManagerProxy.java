// Stand-in for AMap's com.amap.api.location.LocationManagerProxy (SDK not served at this API): passes android.location.LocationManager fixes on as AMapLocation.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";
	private static LocationManagerProxy instance;

	private final Context context;
	private final LocationManager locationManager;
	/** Each caller's listener and the LocationListener registered for it. Main thread only. */
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * provider "lbs" means the device's network provider, or GPS when only that is on. Each fix
	 * gets its address from Geocoder off the main thread and reaches the listener on the main
	 * thread. Without location permission or provider, no fix arrives.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(location, listener, this);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		relays.put(listener, relay);
		if ("lbs".equals(provider)) {
			// GPS is chosen whenever the network provider is off, even if GPS is off too, and then
			// no fix comes while it stays off. AMap serves lbs from cell and Wi-Fi through its own
			// positioning service instead.
			provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		}
		try {
			locationManager.requestLocationUpdates(provider, minTime, minDistance, relay,
					Looper.getMainLooper());
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "no provider " + provider, e);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}

	/**
	 * Stops every request; the next getInstance makes a new proxy.
	 */
	public void destory() {
		for (LocationListener relay : relays.values()) {
			locationManager.removeUpdates(relay);
		}
		relays.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void deliver(final Location location, final AMapLocationListener listener,
			final LocationListener relay) {
		new Thread() {
			@Override
			public void run() {
				Address address = null;
				if (Geocoder.isPresent()) {
					try {
						List<Address> list = new Geocoder(context).getFromLocation(
								location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty()) {
							address = list.get(0);
						}
					} catch (IOException e) {
						Log.w(TAG, "no address for the fix", e);
					}
				}
				final AMapLocation aMapLocation = new AMapLocation(location, address);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Updates removed meanwhile: the fix is dropped.
						if (relays.get(listener) == relay) {
							listener.onLocationChanged(aMapLocation);
						}
					}
				});
			}
		}.start();
	}
}
