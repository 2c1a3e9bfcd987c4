/*
 * Carries the freight charge as text beside total and deposit amounts as doubles; doubles that
 * were never set read as 0.0 rather than null.
 */
package com.drarevio.entity;

public class FreightPrice {

	private String statusCode;
	private String freight;
	private double totalPrice;
	private double depositPrice;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getFreight() {
		return freight;
	}
	public double getTotalPrice() {
		return totalPrice;
	}
	public double getDepositPrice() {
		return depositPrice;
	}
}
