/*
 * Mutable address record of thirteen strings, with plain getters and setters, no validation and no
 * derived values. AdressListBody inherits all of it unchanged.
 */
package com.drarevio.entity;

public class LoginAdressEntity {

	private String addressId;
	/**
	 * contact, phone and tel are independent fields; any one of them may be set while the others
	 * stay null.
	 */
	private String contact;
	private String phone;
	private String tel;
	/**
	 * Each region level is stored twice, as an id and as a name, and nothing keeps the two in
	 * step, so code that changes one must set the other as well.
	 */
	private String province_id;
	private String city_id;
	private String district_id;
	private String province_name;
	private String city_name;
	private String district_name;
	private String address;
	private String code;
	/**
	 * isDefault is a string, not a boolean, so callers compare its text; any value is accepted.
	 */
	private String isDefault;
	
	public String getAddressId() {
		return addressId;
	}
	public void setAddressId(String addressId) {
		this.addressId = addressId;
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
	public String getProvince_id() {
		return province_id;
	}
	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getDistrict_id() {
		return district_id;
	}
	public void setDistrict_id(String district_id) {
		this.district_id = district_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}
