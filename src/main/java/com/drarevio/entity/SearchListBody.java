/*
 * Read-only search result of twelve strings, exposed through getters with no setters. Numeric
 * values such as brandPrice, distance, lat and lng stay text, so a caller that sorts or measures
 * must parse them and handle null or malformed values.
 */
package com.drarevio.entity;

public class SearchListBody {

	private String brandId;
	private String goods_id;
	private String sort_order;
	private String brandTitle;
	private String brandPrice;
	private String brandAdd;
	private String imageUrl;
	private String unit;
	private String order;
	private String distance;
	private String lat;
	private String lng;
	
	public String getBrandId() {
		return brandId;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public String getSort_order() {
		return sort_order;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public String getBrandPrice() {
		return brandPrice;
	}
	public String getBrandAdd() {
		return brandAdd;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getUnit() {
		return unit;
	}
	public String getOrder() {
		return order;
	}
	public String getDistance() {
		return distance;
	}
	public String getLat() {
		return lat;
	}
	public String getLng() {
		return lng;
	}
}
