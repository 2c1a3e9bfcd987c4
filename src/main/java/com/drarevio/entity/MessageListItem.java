/*
 * Plain holder for one news entry's content, id, time and title, all as text.
 */
package com.drarevio.entity;

public class MessageListItem{

	public String newsContent;
	public String newsId;
	public String newsTime;
	public String newsTitle;
	
}
