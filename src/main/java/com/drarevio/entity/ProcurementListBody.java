/*
 * Holds seven String values for one procurement entry behind get/set pairs; ProcurementListItem
 * carries the same seven names as public fields without accessors.
 */
package com.drarevio.entity;

public class ProcurementListBody {

	
	private String specialId;
	private String specialName;
	private String specialUrl;
	private String sellerNum;
	/**
	 * area, specialType and specialTime are free text here, and no set of allowed values is
	 * enforced.
	 */
	private String area;
	private String specialType;
	/**
	 * specialTime is a String, so an interval must be parsed before any timing use, and it is null
	 * if never set.
	 */
	private String specialTime;
	
	public String getSpecialUrl()
	{
		return specialUrl;
	}
	public void setSpecialUrl(String specialUrl)
	{
		this.specialUrl = specialUrl;
	}
	public String getSpecialName()
	{
		return specialName;
	}
	public void setSpecialName(String specialName)
	{
		this.specialName = specialName;
	}
	public String getSellerNum()
	{
		return sellerNum;
	}
	public void setSellerNum(String sellerNum)
	{
		this.sellerNum = sellerNum;
	}
	public String getArea()
	{
		return area;
	}
	public void setArea(String area)
	{
		this.area = area;
	}
	public String getSpecialTime()
	{
		return specialTime;
	}
	public void setSpecialTime(String specialTime)
	{
		this.specialTime = specialTime;
	}
	public String getSpecialType()
	{
		return specialType;
	}
	public void setSpecialType(String specialType)
	{
		this.specialType = specialType;
	}
	public String getSpecialId()
	{
		return specialId;
	}
	public void setSpecialId(String specialId)
	{
		this.specialId = specialId;
	}
}
