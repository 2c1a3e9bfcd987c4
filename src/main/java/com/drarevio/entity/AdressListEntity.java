/*
 * Wraps a status code and a list of address bodies; with no setters, both stay null unless they
 * are filled by reflection.
 */
package com.drarevio.entity;

import java.util.List;

public class AdressListEntity {

	private String statusCode;
	private List<AdressListBody> addressInfo;
	
	public String getStatusCode() {
		return statusCode;
	}
	public List<AdressListBody> getAddressInfo() {
		return addressInfo;
	}
}
