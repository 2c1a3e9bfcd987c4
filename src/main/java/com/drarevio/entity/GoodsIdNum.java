/*
 * Write-only pair of goods id and quantity strings; this class has no getters.
 */
package com.drarevio.entity;

public class GoodsIdNum {

	private String goodsId;
	private String goodsNumber;
	
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public void setGoodsNumber(String goodsNumber) {
		this.goodsNumber = goodsNumber;
	}
}
