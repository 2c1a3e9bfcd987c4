/*
 * Read-only pair of a price and a number, both kept as strings.
 */
package com.drarevio.entity;

public class PriceSectionEntity {

	private String price;
	private String number;
	
	public String getPrice() {
		return price;
	}
	public String getNumber() {
		return number;
	}
}
