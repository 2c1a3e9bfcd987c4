/*
 * Plain holder for one item in a purchase list. Every value is kept as a string, including counts,
 * prices, stock and the order timestamp, so callers must parse them. The public fields and their
 * getters and setters touch the same storage. Only the selection flag is private and boolean.
 */
package com.drarevio.entity;

public class PurchaseGls {
	/**
	 * brand_id
	 * num：个数
	 * marketPrice:市场价
	 * Price：拼单价
	 * order:零时订单时间戳-毫秒的，没加密的
	 * brandTitle:标题
	 * stock:库存
	 * */
    public String brandId;
    /**
     * Whether the item is selected; false until setCommoditySelect is called.
     */
    private boolean commoditySelect;

	/**
	 * Quantity as text; nothing here checks that it is numeric or within stock.
	 */
	public String num;
	public String marketPrice;
	public String brandPrice;
	public String order;
	public String brandTitle;
	public String stock;
	public String brandUrl;
	
	public boolean isCommoditySelect() {
		return commoditySelect;
	}
	public void setCommoditySelect(boolean commoditySelect) {
		this.commoditySelect = commoditySelect;
	}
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
	public String getMarketPrice() {
		return marketPrice;
	}
	public void setMarketPrice(String marketPrice) {
		this.marketPrice = marketPrice;
	}
	public String getBrandPrice() {
		return brandPrice;
	}
	public void setBrandPrice(String brandPrice) {
		this.brandPrice = brandPrice;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getBrandTitle() {
		return brandTitle;
	}
	public void setBrandTitle(String brandTitle) {
		this.brandTitle = brandTitle;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	public String getBrandUrl() {
		return brandUrl;
	}
	public void setBrandUrl(String brandUrl) {
		this.brandUrl = brandUrl;
	}

	
	
	
}
