/*
 * Read-only subject entry holding an id, a name and a URL as strings; nothing in this class sets
 * them.
 */
package com.drarevio.entity;

public class HomePageListItem {

	private String subjectid;
	private String subjectName;
	private String subjectUrl;
	
	public String getSubjectid() {
		return subjectid;
	}
	public String getSubjectName() {
		return subjectName;
	}
	public String getSubjectUrl() {
		return subjectUrl;
	}
}
