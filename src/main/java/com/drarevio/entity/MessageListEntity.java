/*
 * Wraps a status code, a total kept as a string and a list of news bodies, all read-only.
 */
package com.drarevio.entity;

import java.util.List;

public class MessageListEntity {

	private String statusCode;
	private String total;
	private List<MessageListBody> newsDetail;
	
	public String getStatusCode() {
		return statusCode;
	}
	public String getTotal() {
		return total;
	}
	public List<MessageListBody> getNewsDetail() {
		return newsDetail;
	}
}
