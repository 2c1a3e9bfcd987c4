package com.drarevio.entity;

public class ShoppingCart {

	private String id;
	private String user_id;
	private String cid;
	private String number;
	private boolean commoditySelect;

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

	public void setNumber(String number) {
		this.number = number;
	}

	public void setCommoditySelect(boolean commoditySelect) {
		this.commoditySelect = commoditySelect;
	}

}
