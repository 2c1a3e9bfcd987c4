// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch (SDK not served at this API): answers from android.location.Geocoder.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	private static final String TAG = "GeocodeSearch";
	/** rCode when the search was made (possibly with no match) and when it could not be made. */
	private static final int CODE_SUCCESS = 0;
	private static final int CODE_ERROR = 1;
	private static final int MAX_RESULTS = 5;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Looks up city followed by locationName with Geocoder, off the main thread, and answers on
	 * the main thread.
	 */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		// City and name become one Geocoder text, city first, while AMap uses the query's city to
		// limit the search to that city.
		final String name = (query.city == null ? "" : query.city)
				+ (query.locationName == null ? "" : query.locationName);
		if (!Geocoder.isPresent()) {
			answer(null, CODE_ERROR);
			return;
		}
		final Geocoder geocoder = new Geocoder(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					answer(addresses, CODE_SUCCESS);
				}

				@Override
				public void onError(String errorMessage) {
					Log.w(TAG, "geocoding failed for " + name + ": " + errorMessage);
					answer(null, CODE_ERROR);
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					answer(geocoder.getFromLocationName(name, MAX_RESULTS), CODE_SUCCESS);
				} catch (IOException e) {
					Log.w(TAG, "geocoding failed for " + name, e);
					answer(null, CODE_ERROR);
				}
			}
		}.start();
	}

	private void answer(List<Address> addresses, final int rCode) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		if (addresses != null) {
			for (Address address : addresses) {
				if (address.hasLatitude() && address.hasLongitude()) {
					found.add(new GeocodeAddress(new LatLonPoint(address.getLatitude(),
							address.getLongitude())));
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGeocodeSearched(new GeocodeResult(found), rCode);
			}
		});
	}
}
