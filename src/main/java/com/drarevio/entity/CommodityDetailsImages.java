/*
 * Holds one image URL string, readable only through its getter.
 */
package com.drarevio.entity;

public class CommodityDetailsImages {

	private String url;
	
	public String getUrl() {
		return url;
	}
}
