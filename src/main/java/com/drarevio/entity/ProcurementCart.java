/*
 * Holds six String values and one boolean selected flag for a cart line, each reachable through a
 * get/set pair that stores values unchanged.
 */
package com.drarevio.entity;

public class ProcurementCart {

	/**
	 * This getter and the next few are declared before the fields, which Java allows.
	 */
	public boolean isCommoditySelect() {
		return CommoditySelect;
	}

	/**
	 * Fields start with a capital letter and parameters do not, so each setter assigns without
	 * this.
	 */
	public void setCommoditySelect(boolean commoditySelect) {
		CommoditySelect = commoditySelect;
	}

	/**
	 * CommodityMinNumber and CommodityNumber are separate Strings; nothing here keeps the shown
	 * amount in line with the quantity or the stock.
	 */
	public String getCommodityMinNumber() {
		return CommodityMinNumber;
	}

	public void setCommodityMinNumber(String commodityMinNumber) {
		CommodityMinNumber = commodityMinNumber;
	}

	/** 库存 */
	private String CommodityStock;
	/** 商品名称*/
	private String CommodityLogo;
	/** 供应商名称*/
	private String CommodityDep;
	/** 商品数量 */
	private String CommodityNumber;
	/** 商品价格 */
	private String CommodityPrice;
	/** 商品选中状态*/
	private boolean CommoditySelect;
	/** 商品展示数量 */
	private String CommodityMinNumber;
	
	
	
	public String getCommodityStock()
	{
		return CommodityStock;
	}
	public void setCommodityStock(String commodityStock)
	{
		CommodityStock = commodityStock;
	}
	
	public String getCommodityLogo()
	{
		return CommodityLogo;
	}
	public void setCommodityLogo(String commodityLogo)
	{
		CommodityLogo = commodityLogo;
	}
	public String getCommodityDep()
	{
		return CommodityDep;
	}
	public void setCommodityDep(String commodityDep)
	{
		CommodityDep = commodityDep;
	}
	public String getCommodityNumber()
	{
		return CommodityNumber;
	}
	public void setCommodityNumber(String commodityNumber)
	{
		CommodityNumber = commodityNumber;
	}
	public String getCommodityPrice()
	{
		return CommodityPrice;
	}
	public void setCommodityPrice(String commodityPrice)
	{
		CommodityPrice = commodityPrice;
	}
	
}
