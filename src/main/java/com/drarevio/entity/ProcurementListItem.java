/*
 * Public-field form of the seven String values also held by ProcurementListBody, with no accessors
 * and no checks.
 */
package com.drarevio.entity;

public class ProcurementListItem {

	
	public String specialId;
	public String specialName;
	public String specialUrl;
	public String sellerNum;
	
	/**
	 * 活动区域
	 */
	public String area;
	
	
	/**
	 * 活动类型
	 */
	public String specialType;
	
	/**
	 * 间隔时间
	 */
	public String specialTime;
}
