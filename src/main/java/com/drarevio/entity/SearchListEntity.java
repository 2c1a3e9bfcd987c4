/*
 * Wraps a status code, a page total kept as a string and the page's search results, all read-only.
 */
package com.drarevio.entity;

import java.util.List;

public class SearchListEntity {

	private String statusCode;
	private String pageTotal;
	private List<SearchListBody> brandList;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getPageTotal() {
		return pageTotal;
	}
	public List<SearchListBody> getBrandList() {
		return brandList;
	}
}
