/*
 * Mutable user profile of ten strings with getters and setters and no checks. Every value is text,
 * and anything never set reads as null.
 */
package com.drarevio.entity;

public class LoginBody {

	private String userId;
	/**
	 * head is an opaque string; this class neither loads it nor checks it.
	 */
	private String head;
	private String userName;
	private String contact;
	private String phone;
	private String tel;
	private String company;
	private String address;
	private String industryType;
	/**
	 * goodsCount is text; a caller that needs a number must parse it and handle null or
	 * non-numeric values.
	 */
	private String goodsCount;
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getContact() {
		return contact;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getIndustryType() {
		return industryType;
	}
	public void setIndustryType(String industryType) {
		this.industryType = industryType;
	}
	public String getGoodsCount() {
		return goodsCount;
	}
	public void setGoodsCount(String goodsCount) {
		this.goodsCount = goodsCount;
	}
}
