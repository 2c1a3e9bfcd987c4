/*
 * Read-only news entry of four strings; newsTime is kept as text and is neither parsed nor checked
 * here.
 */
package com.drarevio.entity;

public class MessageListBody {

	private String newsId;
	private String newsTitle;
	private String newsContent;
	private String newsTime;
	
	public String getNewsId() {
		return newsId;
	}
	public String getNewsTitle() {
		return newsTitle;
	}
	public String getNewsContent() {
		return newsContent;
	}
	public String getNewsTime() {
		return newsTime;
	}
}
