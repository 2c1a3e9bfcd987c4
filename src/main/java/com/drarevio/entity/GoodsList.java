/*
 * Pairs a brand id with a quantity, both kept as Strings, so the quantity must be parsed before
 * use.
 */
package com.drarevio.entity;

public class GoodsList {

	private String brandId;
	private String num; //商品数量
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	
	
}
