/*
 * Read-only region entry holding id, name and regionID strings.
 */
package com.drarevio.entity;

public class ProvinceEntity {

	private String id;
	private String name;
	private String regionID;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getRegionID() {
		return regionID;
	}
}
