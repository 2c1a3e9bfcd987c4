/*
 * Order summary with a getter and setter for every field except order_id, which can be set but
 * cannot be read back through this class. Prices and the order time are strings and are not
 * validated.
 */
package com.drarevio.entity;

import java.util.List;

public class OrderEntity {

	private String order_id;
	private String orderCode;
	private String orderPrice;
	private String orderTime;
	private String orderStatus;
	private String payType;
	private String payPrice;
	private String depositPrice;
	/**
	 * setBrandDetail stores the caller's list object itself, so later changes to that list show
	 * through getBrandDetail; null is accepted.
	 */
	private List<OrderItemEntity> brandDetail;
	
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getOrderCode() {
		return orderCode;
	}
	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}
	/**
	 * Order, pay and deposit prices are separate strings; nothing here derives one from another or
	 * checks that they agree.
	 */
	public String getOrderPrice() {
		return orderPrice;
	}
	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getPayPrice() {
		return payPrice;
	}
	public void setPayPrice(String payPrice) {
		this.payPrice = payPrice;
	}
	public String getDepositPrice() {
		return depositPrice;
	}
	public void setDepositPrice(String depositPrice) {
		this.depositPrice = depositPrice;
	}
	public List<OrderItemEntity> getBrandDetail() {
		return brandDetail;
	}
	public void setBrandDetail(List<OrderItemEntity> brandDetail) {
		this.brandDetail = brandDetail;
	}
}
