/*
 * Bundles a status code with a LoginBody and a LoginAdressEntity through get/set pairs.
 */
package com.drarevio.entity;

public class LoginEntity {

	private String statusCode;
	private LoginBody userInfo;
	private LoginAdressEntity addressInfo;
	
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public LoginBody getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(LoginBody userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * This pair reads and writes the addressInfo field, although its name says loginAdressInfo.
	 */
	public LoginAdressEntity getLoginAdressInfo() {
		return addressInfo;
	}
	public void setLoginAdressInfo(LoginAdressEntity loginAdressInfo) {
		this.addressInfo = loginAdressInfo;
	}
	
}
