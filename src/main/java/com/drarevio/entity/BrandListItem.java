/*
 * Read-only view of one brand row: seven strings, including both prices, exposed through getters
 * only, with no setter or constructor to fill them. Prices stay as text, so callers parse them
 * before doing any arithmetic.
 */
package com.drarevio.entity;

public class BrandListItem {

	private String brandId;
	private String brandTitle;
	private String wholesalePrice;
	private String marketPrice;
	private String order;
	private String unit;
	private String brandUrl;
	
	public String getBrandId() {
		return brandId;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public String getWholesalePrice() {
		return wholesalePrice;
	}
	public String getMarketPrice() {
		return marketPrice;
	}
	public String getOrder() {
		return order;
	}
	public String getUnit() {
		return unit;
	}
	public String getBrandUrl() {
		return brandUrl;
	}
}
