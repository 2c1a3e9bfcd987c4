/*
 * Wraps a status code, a page total kept as text and a list of ProcurementListBody entries, all
 * read-only.
 */
package com.drarevio.entity;

import java.util.List;

public class ProcurementListEntity {

	private String statusCode;
	private String pageTotal;
	private List<ProcurementListBody> specialDetail;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getPageTotal() {
		return pageTotal;
	}
	public List<ProcurementListBody> getSpecialDetail() {
		return specialDetail;
	}
}
