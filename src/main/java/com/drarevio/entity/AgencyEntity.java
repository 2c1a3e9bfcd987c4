/*
 * Describes one base with an id, name, industry type, coordinates, an activity link and two
 * distance values, behind get/set pairs that store values as given. Coordinates and distances are
 * Strings, so any distance math must parse them first.
 */
package com.drarevio.entity;

public class AgencyEntity
{
	private String baseId;
	private String baseName;
	private String industryType;
	private String lng;
	private String lat;
	private String activity_id;
	private String acName;
	private String distance_tran;
	private String distance;
	/**
	 * Int flag that stays 0 until set; nothing here limits it to 0 or 1.
	 */
	private int isActity;
	
	
	public String getBaseId()
	{
		return baseId;
	}
	public void setBaseId(String baseId)
	{
		this.baseId = baseId;
	}
	public String getBaseName()
	{
		return baseName;
	}
	public void setBaseName(String baseName)
	{
		this.baseName = baseName;
	}
	public String getIndustryType()
	{
		return industryType;
	}
	public void setIndustryType(String industryType)
	{
		this.industryType = industryType;
	}
	public String getLng()
	{
		return lng;
	}
	public void setLng(String lng)
	{
		this.lng = lng;
	}
	public String getLat()
	{
		return lat;
	}
	public void setLat(String lat)
	{
		this.lat = lat;
	}
	public String getActivity_id()
	{
		return activity_id;
	}
	public void setActivity_id(String activity_id)
	{
		this.activity_id = activity_id;
	}
	public String getAcName()
	{
		return acName;
	}
	public void setAcName(String acName)
	{
		this.acName = acName;
	}
	
	/**
	 * 转换后的距离
	 */
	public String getDistance_tran()
	{
		return distance_tran;
	}
	/**
	 * 转换后的距离
	 */
	public void setDistance_tran(String distance_tran)
	{
		this.distance_tran = distance_tran;
	}
	/**
	 * Holds the distance as given, next to distance_tran; the two are set independently and
	 * nothing here keeps them consistent.
	 */
	public String getDistance()
	{
		return distance;
	}
	public void setDistance(String distance)
	{
		this.distance = distance;
	}
	
	public int getIsActity()
	{
		return isActity;
	}
	public void setIsActity(int isActity)
	{
		this.isActity = isActity;
	}
	/**
	 * Lists all ten fields by name and value; unset Strings print as null and an unset isActity
	 * prints as 0.
	 */
	@Override
	public String toString() {
		return "AgencyEntity [baseId=" + baseId + ", baseName=" + baseName
				+ ", industryType=" + industryType + ", lng=" + lng + ", lat="
				+ lat + ", activity_id=" + activity_id + ", acName=" + acName
				+ ", distance_tran=" + distance_tran + ", distance="
				+ distance + ", isActity=" + isActity + "]";
	}
	
	
	
}
