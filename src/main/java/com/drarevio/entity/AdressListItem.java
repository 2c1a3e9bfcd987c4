/*
 * Plain record of one address with thirteen public String fields and no methods; ids, names, the
 * default flag and phone numbers are all kept as text.
 */
package com.drarevio.entity;

public class AdressListItem{
	public String addressId;
	public String address;
	public String province_name;
	public String city_name;
	public String district_name;
	public String province_id;
	public String city_id;
	public String district_id;
	public String code;
	public String isDefault;
	public String contact;
	public String phone;
	public String tel;
}
