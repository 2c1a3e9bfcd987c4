/*
 * Mutable bean of seven strings for one shop item, each with a plain getter and setter and no
 * checks, so any of them may be null or empty.
 */
package com.drarevio.entity;

public class ExperienceShopEntity {

	private String brandId;
	private String product_name;
	/**
	 * Both prices and the discount are kept as the exact text that was set; nothing here checks
	 * that the present price is below the original or that the discount matches the two.
	 */
	private String original_price;
	private String present_price;
	private String discount;
	private String batch_number;
	private String url;
	
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getOriginal_price() {
		return original_price;
	}
	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}
	public String getPresent_price() {
		return present_price;
	}
	public void setPresent_price(String present_price) {
		this.present_price = present_price;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getBatch_number() {
		return batch_number;
	}
	public void setBatch_number(String batch_number) {
		this.batch_number = batch_number;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
