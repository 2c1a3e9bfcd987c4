/*
 * Read-only ad entry holding type, id and URL strings, with getters and no setters.
 */
package com.drarevio.entity;

public class HomePageADItem {

	private String adType;
	private String adId;
	private String adUrl;
	
	public String getAdType() {
		return adType;
	}
	public String getAdId() {
		return adId;
	}
	public String getAdUrl() {
		return adUrl;
	}
}
