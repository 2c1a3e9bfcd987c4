/*
 * Mutable settlement data: title, price and quantity as strings plus three lists, with no checks.
 * The lists are the very objects passed in, and nothing ties goodsId, listImages and goodsIdNums
 * to the same length or order, so keeping them aligned is up to the caller.
 */
package com.drarevio.entity;

import java.util.List;

public class Settlement {

	private String comTitle;
	private String comPrice;
	private String comNum;
	private List<String> goodsId;
	private List<String> listImages;
	private List<GoodsIdNum> goodsIdNums;
	
	public String getComTitle() {
		return comTitle;
	}
	public void setComTitle(String comTitle) {
		this.comTitle = comTitle;
	}
	public String getComPrice() {
		return comPrice;
	}
	public void setComPrice(String comPrice) {
		this.comPrice = comPrice;
	}
	public String getComNum() {
		return comNum;
	}
	public void setComNum(String comNum) {
		this.comNum = comNum;
	}
	public List<String> getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(List<String> goodsId) {
		this.goodsId = goodsId;
	}
	public List<String> getListImages() {
		return listImages;
	}
	public void setListImages(List<String> listImages) {
		this.listImages = listImages;
	}
	public List<GoodsIdNum> getGoodsIdNums() {
		return goodsIdNums;
	}
	public void setGoodsIdNums(List<GoodsIdNum> goodsIdNums) {
		this.goodsIdNums = goodsIdNums;
	}
}
