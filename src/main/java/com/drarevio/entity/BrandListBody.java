/*
 * Carries a status code, a total, a subject URL and two separate lists of BrandListItem, brandList
 * and subjectList, through get/set pairs that store and return the same references.
 */
package com.drarevio.entity;

import java.util.List;

public class BrandListBody {

	private String statusCode;
	/**
	 * total is text, not a count derived from either list, so it can differ from their sizes.
	 */
	private String total;
	private String subejectUrl;
	private List<BrandListItem> brandList;
	private List<BrandListItem> subjectList;
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public List<BrandListItem> getSubjectList() {
		return subjectList;
	}
	public void setSubjectList(List<BrandListItem> subjectList) {
		this.subjectList = subjectList;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	
	public String getSubejectUrl()
	{
		return subejectUrl;
	}
	public void setSubejectUrl(String subejectUrl)
	{
		this.subejectUrl = subejectUrl;
	}
	public List<BrandListItem> getBrandList()
	{
		return brandList;
	}
	public void setBrandList(List<BrandListItem> brandList)
	{
		this.brandList = brandList;
	}
	
}
