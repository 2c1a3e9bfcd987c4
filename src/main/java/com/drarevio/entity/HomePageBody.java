/*
 * Collects fifteen values grouped by prefix: URLs, times and ids for the ac and select entries, a
 * title and price for select, a title, URL and id for tomorrow, a list of HomePageADItem, a status
 * code and two msg update markers. Each field has a get/set pair that stores and returns the value
 * unchanged, and every field except adDetail is a String.
 */
package com.drarevio.entity;

import java.util.List;

public class HomePageBody {

	private String statusCode;
	private String acUrl;
	private String selectUrl;
	private List<HomePageADItem> adDetail;
	/**
	 * Times are Strings, so any countdown or comparison built on acTime or selectTime must parse
	 * them and cope with null.
	 */
	private String acTime;
	private String acId;
	private String selectTime;
	private String selectId;
	private String selectTitle;
	private String selectPrice;
	private String tomorrowTitle;
	private String tomorrowUrl;
	private String tomorrowId;
	/**
	 * msgLastUpdate and msgIsUpdate are separate Strings; nothing here derives one from the other
	 * or keeps them consistent.
	 */
	private String msgLastUpdate;
	private String msgIsUpdate;
	
	
	public String getMsgIsUpdate()
	{
		return msgIsUpdate;
	}
	public void setMsgIsUpdate(String msgIsUpdate)
	{
		this.msgIsUpdate = msgIsUpdate;
	}
	public String getMsgLastUpdate()
	{
		return msgLastUpdate;
	}
	public void setMsgLastUpdate(String msgLastUpdate)
	{
		this.msgLastUpdate = msgLastUpdate;
	}
	public String getAcUrl()
	{
		return acUrl;
	}
	public void setAcUrl(String acUrl)
	{
		this.acUrl = acUrl;
	}
	public String getSelectUrl()
	{
		return selectUrl;
	}
	public void setSelectUrl(String selectUrl)
	{
		this.selectUrl = selectUrl;
	}
	public String getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}
	
	/**
	 * Returns the stored list as is; it is null until setAdDetail is called.
	 */
	public List<HomePageADItem> getAdDetail()
	{
		return adDetail;
	}
	public void setAdDetail(List<HomePageADItem> adDetail)
	{
		this.adDetail = adDetail;
	}
	public String getAcTime()
	{
		return acTime;
	}
	public void setAcTime(String acTime)
	{
		this.acTime = acTime;
	}
	public String getAcId()
	{
		return acId;
	}
	public void setAcId(String acId)
	{
		this.acId = acId;
	}
	public String getSelectTime()
	{
		return selectTime;
	}
	public void setSelectTime(String selectTime)
	{
		this.selectTime = selectTime;
	}
	public String getSelectId()
	{
		return selectId;
	}
	public void setSelectId(String selectId)
	{
		this.selectId = selectId;
	}
	public String getSelectTitle()
	{
		return selectTitle;
	}
	public void setSelectTitle(String selectTitle)
	{
		this.selectTitle = selectTitle;
	}
	public String getTomorrowTitle()
	{
		return tomorrowTitle;
	}
	public void setTomorrowTitle(String tomorrowTitle)
	{
		this.tomorrowTitle = tomorrowTitle;
	}
	public String getTomorrowUrl()
	{
		return tomorrowUrl;
	}
	public void setTomorrowUrl(String tomorrowUrl)
	{
		this.tomorrowUrl = tomorrowUrl;
	}
	public String getTomorrowId()
	{
		return tomorrowId;
	}
	public void setTomorrowId(String tomorrowId)
	{
		this.tomorrowId = tomorrowId;
	}
	public String getSelectPrice()
	{
		return selectPrice;
	}
	public void setSelectPrice(String selectPrice)
	{
		this.selectPrice = selectPrice;
	}

	
	
	
	
	
}
