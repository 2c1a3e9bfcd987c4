// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery (SDK not served at this API).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String locationName;
	final String city;

	public GeocodeQuery(String locationName, String city) {
		this.locationName = locationName;
		this.city = city;
	}
}
