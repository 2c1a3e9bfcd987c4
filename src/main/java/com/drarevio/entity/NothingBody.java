/*
 * Read-only reply that carries only a status code and an address id.
 */
package com.drarevio.entity;

public class NothingBody {

	private String statusCode;
	private String addressId;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getAddressId() {
		return addressId;
	}
}
