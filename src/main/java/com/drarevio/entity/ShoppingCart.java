/*
 * Cart row of twelve values. id, user_id, cid and number have getters and setters; the other eight
 * fields, including the selection flag, can be set but cannot be read back through this class.
 */
package com.drarevio.entity;

public class ShoppingCart {

	private String id;
	private String user_id;
	private String cid;
	private String number;
	/**
	 * commoditySelect is a primitive boolean, so it starts as false rather than null until
	 * setCommoditySelect is called.
	 */
	private boolean commoditySelect;
	private String logo;
	private String name;
	private String minNumber;
	private String price;
	private String brandPrice;
	private String stock;
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * number is text, and nothing here compares it with minNumber or stock, so keeping it in
	 * bounds is up to the caller.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	public void setCommoditySelect(boolean commoditySelect) {
		this.commoditySelect = commoditySelect;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMinNumber(String minNumber) {
		this.minNumber = minNumber;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setBrandPrice(String brandPrice) {
		this.brandPrice = brandPrice;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
