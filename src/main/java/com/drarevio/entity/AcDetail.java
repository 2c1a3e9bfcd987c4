/*
 * Carries a title, an address and a detail text as three mutable strings, and nothing else.
 */
package com.drarevio.entity;

/**
 * 活动详情. Public fields only, read directly by the notice screens.
 */
public class AcDetail {
	public String acTitle;
	public String address;
	public String detail;
}
