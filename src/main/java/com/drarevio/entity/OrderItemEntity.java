/*
 * Describes one order line with a brand id, URL, title, quantity and price, all Strings behind
 * get/set pairs that store values unchanged.
 */
package com.drarevio.entity;

public class OrderItemEntity {
	
	private String brandUrl; //商品二维码
	private String brandTitle; //商品名字
	/**
	 * brandNum and brandPrice are text, so a line total needs parsing: "3" and "12.50" give 37.50
	 * once converted.
	 */
	private String brandNum; //商品数量
	private String brandPrice; //商品价格
	private String brandId;
	
	
	public String getBrandUrl() {
		return brandUrl;
	}
	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}
	public String getBrandNum() {
		return brandNum;
	}
	public void setBrandNum(String brandNum) {
		this.brandNum = brandNum;
	}
	public String getBrandPrice() {
		return brandPrice;
	}
	public void setBrandPrice(String brandPrice) {
		this.brandPrice = brandPrice;
	}
	public String getBrandId()
	{
		return brandId;
	}
	public void setBrandId(String brandId)
	{
		this.brandId = brandId;
	}
	
	
}
