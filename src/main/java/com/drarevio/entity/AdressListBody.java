package com.drarevio.entity;

public class AdressListBody {

	private String addressId;
	private String contact;
	private String phone;
	private String tel;
	private String province_id;
	private String city_id;
	private String district_id;
	private String province_name;
	private String city_name;
	private String district_name;
	private String address;
	private String code;
	private String isDefault;
	
	public String getAddressId() {
		return addressId;
	}
	public String getContact() {
		return contact;
	}
	public String getPhone() {
		return phone;
	}
	public String getTel() {
		return tel;
	}
	public String getProvince_id() {
		return province_id;
	}
	public String getCity_id() {
		return city_id;
	}
	public String getDistrict_id() {
		return district_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public String getCity_name() {
		return city_name;
	}
	public String getDistrict_name() {
		return district_name;
	}
	public String getAddress() {
		return address;
	}
	public String getCode() {
		return code;
	}
	public String getIsDefault() {
		return isDefault;
	}
}
