/*
 * Read-only reply that pairs a status code with a list of PurchaseGls entries.
 */
package com.drarevio.entity;

import java.util.List;

public class Purchase {

	private String statusCode;
	private List<PurchaseGls> goodsList;
	
	public String getStatusCode() {
		return statusCode;
	}
	public List<PurchaseGls> getGoodsList() {
		return goodsList;
	}
}
