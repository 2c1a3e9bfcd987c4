/*
 * Holds one entry of a list of branded items with an activity price. It has seven public String
 * fields, and each one also has a get/set pair that reads or writes it directly, with no checks
 * and no conversion.
 */
package com.drarevio.entity;

public class AcList {
	public String brandId;
	public String brandTitle;
	public String brandUrl;
	public String unit;
	/**
	 * Prices are kept as text, so callers that compare or add acPrice and brandPrice must parse
	 * them and must handle null or non-numeric values.
	 */
	public String acPrice;
	public String brandPrice;
	public String bookings;
	
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}
	public String getBrandUrl() {
		return brandUrl;
	}
	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}
	public String getUnit()
	{
		return unit;
	}
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	public String getAcPrice() {
		return acPrice;
	}
	public void setAcPrice(String acPrice) {
		this.acPrice = acPrice;
	}
	public String getBookings() {
		return bookings;
	}
	public void setBookings(String bookings) {
		this.bookings = bookings;
	}
	public String getBrandPrice() {
		return brandPrice;
	}
	public void setBrandPrice(String brandPrice) {
		this.brandPrice = brandPrice;
	}

	
}
