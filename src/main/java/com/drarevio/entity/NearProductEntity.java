package com.drarevio.entity;

import java.util.List;

public class NearProductEntity
{
	/**
	 * Spelled statuCode, unlike statusCode in the other classes. The accessors keep this spelling,
	 * so the property is statuCode.
	 */
	private String statuCode;
	private String total;
	private String pageTotal;
	private List<AgencyEntity> baseDetail;
	public String getStatuCode()
	{
		return statuCode;
	}
	public void setStatuCode(String statuCode)
	{
		this.statuCode = statuCode;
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
	 * baseDetail is printed through the list's own toString, which shows each AgencyEntity.
	 */
	@Override
	public String toString() {
		return "NearProductEntity [statuCode=" + statuCode + ", total="
				+ total + ", pageTotal=" + pageTotal + ", baseDetail="
				+ baseDetail + "]";
	}
	
	

	
}
