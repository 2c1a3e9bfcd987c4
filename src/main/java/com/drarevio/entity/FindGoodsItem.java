/*
 * Read-only row of six strings; count and time are text, so a caller that needs a number or a date
 * must parse it.
 */
package com.drarevio.entity;

public class FindGoodsItem {

	private String brandId;
	private String brandName;
	private String count;
	private String unit;
	private String requirement;
	private String time;
	
	public String getBrandId() {
		return brandId;
	}
	public String getBrandName() {
		return brandName;
	}
	public String getCount() {
		return count;
	}
	public String getUnit() {
		return unit;
	}
	public String getRequirement() {
		return requirement;
	}
	public String getTime() {
		return time;
	}
}
