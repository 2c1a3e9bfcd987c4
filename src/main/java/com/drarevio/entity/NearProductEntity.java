/*
 * Wraps a status code, a total, a page total and a list of AgencyEntity records in get/set pairs.
 */
package com.drarevio.entity;

import java.util.List;

public class NearProductEntity
{
	private String statusCode;
	private String total;
	private String pageTotal;
	private List<AgencyEntity> baseDetail;
	/**
	 * The accessors are named getStatuCode and setStatuCode but read and write statusCode.
	 */
	public String getStatuCode()
	{
		return statusCode;
	}
	public void setStatuCode(String statuCode)
	{
		this.statusCode = statuCode;
	}
	public String getTotal()
	{
		return total;
	}
	public void setTotal(String total)
	{
		this.total = total;
	}
	public String getPageTotal()
	{
		return pageTotal;
	}
	public void setPageTotal(String pageTotal)
	{
		this.pageTotal = pageTotal;
	}
	public List<AgencyEntity> getBaseDetail()
	{
		return baseDetail;
	}
	public void setBaseDetail(List<AgencyEntity> baseDetail)
	{
		this.baseDetail = baseDetail;
	}
	/**
	 * Prints the list through the list's own toString, which calls AgencyEntity.toString for each
	 * element, and labels the status field statuCode.
	 */
	@Override
	public String toString() {
		return "NearProductEntity [statuCode=" + statusCode + ", total="
				+ total + ", pageTotal=" + pageTotal + ", baseDetail="
				+ baseDetail + "]";
	}
	
	

	
}
