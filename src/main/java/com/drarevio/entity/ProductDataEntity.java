/*
 * Read-only product summary of id, title, market price and picture URL, all strings with no
 * setters.
 */
package com.drarevio.entity;

public class ProductDataEntity {

	private String productId;
	private String title;
	private String marketPrice;
	private String picUrl;
	
	public String getProductId() {
		return productId;
	}
	public String getTitle() {
		return title;
	}
	public String getMarketPrice() {
		return marketPrice;
	}
	public String getPicUrl() {
		return picUrl;
	}
}
