/*
 * Holds a status code, a list of HomePageListItem entries and a total through get/set pairs; the
 * list reference is stored and returned as is, and total is text that is independent of the list
 * size.
 */
package com.drarevio.entity;

import java.util.List;

public class HomeListBody {

	private String statusCode;
	private List<HomePageListItem> subjectDetail;
	private String total;
	
	
	public String getStatusCode()
	{
		return statusCode;
	}
	public void setStatusCode(String statusCode)
	{
		this.statusCode = statusCode;
	}
	
	public List<HomePageListItem> getSubjectDetail()
	{
		return subjectDetail;
	}
	public void setSubjectDetail(List<HomePageListItem> subjectDetail)
	{
		this.subjectDetail = subjectDetail;
	}
	public String getTotal()
	{
		return total;
	}
	public void setTotal(String total)
	{
		this.total = total;
	}
		
	
}
