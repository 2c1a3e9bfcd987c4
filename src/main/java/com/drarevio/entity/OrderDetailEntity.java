/*
 * Read-only order detail: sixteen strings covering status, payment, the price breakdown, buyer
 * contact and address, plus the list of ordered items. With no setters or constructor, the fields
 * can only be filled by reflection, and any left unset read as null. The price fields are separate
 * strings and nothing here checks that they add up, so callers must not assume one can be computed
 * from the others.
 */
package com.drarevio.entity;

import java.util.List;

public class OrderDetailEntity {

	private String statusCode;
	private String orderCode;
	private String orderStatus;
	private String payType;
	private String payMethod;
	private String orderPrice;
	private String depositPrice;
	private String payPrice;
	private String endPrice;
	private String goodsPrice;
	private String freight;
	private String postscript;
	private String userName;
	private String phone;
	private String area;
	private String address;
	private List<OrderItemEntity> brandDetail;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getPayType() {
		return payType;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public String getOrderPrice() {
		return orderPrice;
	}
	public String getDepositPrice() {
		return depositPrice;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public String getEndPrice() {
		return endPrice;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public String getFreight() {
		return freight;
	}
	public String getPostscript() {
		return postscript;
	}
	public String getUserName() {
		return userName;
	}
	public String getPhone() {
		return phone;
	}
	public String getArea() {
		return area;
	}
	public String getAddress() {
		return address;
	}
	public List<OrderItemEntity> getBrandDetail() {
		return brandDetail;
	}
}
