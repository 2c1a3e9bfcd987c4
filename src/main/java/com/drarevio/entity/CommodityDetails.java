/*
 * Gathers what is kept for one commodity: supplier and base details, carousel images, several
 * price levels, order and stock limits, activity data, credit marks, and detail text and images.
 * Every field sits behind a get/set pair that stores or returns the value unchanged. Amounts,
 * percentages and counts are Strings, and only picNum is an int, so callers parse numbers
 * themselves and must expect null for anything never set.
 */
package com.drarevio.entity;

import java.util.List;

public class CommodityDetails {
	private String agencyAddress; //基地联系人地址
	private String suppliersAddress; //供应商地址
	private String logoUrl; //供应商logo
	/**
	 * picNum is kept apart from urlArray; nothing here keeps it equal to the list size, and it
	 * reads 0 when unset.
	 */
	private int picNum; //轮播图个数
	private List<CommodityDetailsImages> urlArray; //轮播图 
	private String minPrice; //原价
	private String unit;   //单位
	/**
	 * order and stock are text, so checking a quantity against them needs parsing: a stock of "50"
	 * and an order of "10" must become 50 and 10 before they can be compared.
	 */
	private String order; //最小订单量
	private String stock; //库存
	private String companyName;   //供应商名称
	private String baseName;
	private String phone;
	private String activityId; //活动id
	private String activityPrice; //采购价
	private String depositPercentage; // 定金比例
	private String freight; //运费
	private String statusCode; 
	/**
	 * Unlike its neighbours, this field name starts with a capital letter, while its accessors are
	 * still named getIndustryType and setIndustryType.
	 */
	private String IndustryType; //行业类型
	private String sellerNum; //参与活动的商家数量
	private String wholesalePrice;//批发价
	private String marketPrice;//建议零售价
	/**
	 * The tier list is stored as passed and returned as the same reference.
	 */
	private List<PriceSectionEntity> priceSection;//订货等级
	private String companyAddress;//公司地址
	private String companyTel;//公司电话
	private List<String> companyMark;//企业信用
	private String brandTitle;//商品title
	private String brandPrice;//商品价格
	/**
	 * The 0 to 100 range is not enforced; any String, such as "150" or "", is stored as given.
	 */
	private String discount; //折扣率，0~100
	private String goodsCount;//当前商品参与活动的数量
	/**
	 * isCollect is a String, not a boolean, so callers compare its text rather than test it
	 * directly.
	 */
	private String isCollect;
	private String goodsDetail;//商品详情
	/**
	 * goodsDetailImages is kept apart from goodsDetail; each is set by its own call.
	 */
	private List<String> goodsDetailImages;
	
	public String getGoodsDetail() {
		return goodsDetail;
	}
	public void setGoodsDetail(String goodsDetail) {
		this.goodsDetail = goodsDetail;
	}
	
	public List<String> getGoodsDetailImages() {
		return goodsDetailImages;
	}
	public void setGoodsDetailImages(List<String> goodsDetailImages) {
		this.goodsDetailImages = goodsDetailImages;
	}
	
	public String getGoodsCount()
	{
		return goodsCount;
	}
	public void setGoodsCount(String goodsCount)
	{
		this.goodsCount = goodsCount;
	}
	/**
	 * agency_id is declared below these accessors, which Java allows, because methods may use a
	 * field declared later in the class.
	 */
	public String getAgency_id()
	{
		return agency_id;
	}
	public void setAgency_id(String agency_id)
	{
		this.agency_id = agency_id;
	}
	private String agency_id;
	
	
	
	public String getUnit()
	{
		return unit;
	}
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	public String getBrandTitle()
	{
		return brandTitle;
	}
	public void setBrandTitle(String brandTitle)
	{
		this.brandTitle = brandTitle;
	}
	public String getMinPrice()
	{
		return minPrice;
	}
	public void setMinPrice(String minPrice)
	{
		this.minPrice = minPrice;
	}
	public String getBrandPrice()
	{
		return brandPrice;
	}
	public void setBrandPrice(String brandPrice)
	{
		this.brandPrice = brandPrice;
	}
	public String getOrder()
	{
		return order;
	}
	public void setOrder(String order)
	{
		this.order = order;
	}
	public String getStock()
	{
		return stock;
	}
	public void setStock(String stock)
	{
		this.stock = stock;
	}
	public String getCompanyName()
	{
		return companyName;
	}
	public void setCompanyName(String companyName)
	{
		this.companyName = companyName;
	}
	public String getBaseName()
	{
		return baseName;
	}
	public void setBaseName(String baseName)
	{
		this.baseName = baseName;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityPrice() {
		return activityPrice;
	}
	public void setActivityPrice(String activityPrice) {
		this.activityPrice = activityPrice;
	}
	public String getDepositPercentage() {
		return depositPercentage;
	}
	public void setDepositPercentage(String depositPercentage) {
		this.depositPercentage = depositPercentage;
	}
	public String getAgencyAddress() {
		return agencyAddress;
	}
	public void setAgencyAddress(String agencyAddress) {
		this.agencyAddress = agencyAddress;
	}

	public String getSuppliersAddress() {
		return suppliersAddress;
	}
	public void setSuppliersAddress(String suppliersAddress) {
		this.suppliersAddress = suppliersAddress;
	}
	public int getPicNum() {
		return picNum;
	}
	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}
	/**
	 * Returns the stored list, not a copy, so edits made through it change this object.
	 */
	public List<CommodityDetailsImages> getUrlArray() {
		return urlArray;
	}
	public void setUrlArray(List<CommodityDetailsImages> urlArray) {
		this.urlArray = urlArray;
	}
	public String getFreight() {
		return freight;
	}
	public void setFreight(String freight) {
		this.freight = freight;
	}
	
	public String getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}
	
	

	public String getIndustryType()
	{
		return IndustryType;
	}
	/**
	 * The parameter differs from the field only in case, so the assignment reaches the field
	 * without a this. prefix.
	 */
	public void setIndustryType(String industryType)
	{
		IndustryType = industryType;
	}
	
	

	public String getSellerNum()
	{
		return sellerNum;
	}
	public void setSellerNum(String sellerNum)
	{
		this.sellerNum = sellerNum;
	}
	public List<PriceSectionEntity> getPriceSection()
	{
		return priceSection;
	}
	public void setPriceSection(List<PriceSectionEntity> priceSection)
	{
		this.priceSection = priceSection;
	}
	public String getWholesalePrice()
	{
		return wholesalePrice;
	}
	public void setWholesalePrice(String wholesalePrice)
	{
		this.wholesalePrice = wholesalePrice;
	}
	public String getMarketPrice()
	{
		return marketPrice;
	}
	public void setMarketPrice(String marketPrice)
	{
		this.marketPrice = marketPrice;
	}
	public String getCompanyAddress()
	{
		return companyAddress;
	}
	public void setCompanyAddress(String companyAddress)
	{
		this.companyAddress = companyAddress;
	}
	public String getCompanyTel()
	{
		return companyTel;
	}
	public void setCompanyTel(String companyTel)
	{
		this.companyTel = companyTel;
	}
	public List<String> getCompanyMark()
	{
		return companyMark;
	}
	public void setCompanyMark(List<String> companyMark)
	{
		this.companyMark = companyMark;
	}
	public String getDiscount()
	{
		return discount;
	}
	public void setDiscount(String discount)
	{
		this.discount = discount;
	}
	
	public String getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(String isCollect) {
		this.isCollect = isCollect;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}
	
	
}
