/*
 * Groups the data of an activity notice: a refresh interval, one detail record, a list of AcList
 * entries, a status code, a URL, a seller count and a page total. Plain get/set pairs expose them
 * and store values as passed.
 */
package com.drarevio.entity;

import java.util.List;

public class ActyNotice  
{
	/** 刷新时间间隔 */
	public String acTime;
	
	/** 活动详情展示详情(第一条数据) */
	public AcDetail acDetail;
	
	/** 活动列表 */
	public List<AcList> acList;
	
	public String statusCode;
	
	public String acUrl;
	
	/**活动商家数 */
	public String sellerNum;
	
	/**总页数 */
	public int pageTotal;
	
	/**
	 * pageTotal is an int, so it reads 0 when never set, while every other field here starts as
	 * null.
	 */
	public int getPageTotal()
	{
		return pageTotal;
	}

	public void setPageTotal(int pageTotal)
	{
		this.pageTotal = pageTotal;
	}

	public String getAcUrl()
	{
		return acUrl;
	}

	public void setAcUrl(String acUrl)
	{
		this.acUrl = acUrl;
	}

	public String getSellerNum()
	{
		return sellerNum;
	}

	public void setSellerNum(String sellerNum)
	{
		this.sellerNum = sellerNum;
	}

	public String getAcTime() {
		return acTime;
	}

	public void setAcTime(String acTime) {
		this.acTime = acTime;
	}

	public AcDetail getAcDetail() {
		return acDetail;
	}

	public void setAcDetail(AcDetail acDetail) {
		this.acDetail = acDetail;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it are seen through this object
	 * too.
	 */
	public List<AcList> getAcList() {
		return acList;
	}

	public void setAcList(List<AcList> acList) {
		this.acList = acList;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	

	
	
}
