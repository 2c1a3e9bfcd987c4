// Stand-in for AMap's com.amap.api.location.AMapLocation (SDK not served at this API): a device fix with its Geocoder address.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private final String province;
	private final String city;
	private final String district;

	/**
	 * address may be null when the device gives none; then province, city and district are null.
	 */
	AMapLocation(Location location, Address address) {
		super(location);
		// Geocoder's admin area, locality and sub-locality stand in for these; AMap fills them
		// itself.
		province = address == null ? null : address.getAdminArea();
		city = address == null ? null : address.getLocality();
		district = address == null ? null : address.getSubLocality();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
