/*
 * Holds the fields of an app-update reply (version status, status code, download URL, system type
 * and version) as private strings behind plain accessors. Nothing here parses or compares them, so
 * callers decide what each value means.
 */
package com.drarevio.entity;

public class UpdateBody {

	private String versionStatus;
	private String statusCode;
	private String downloadUrl;
	private String systemType;
	private String version;
	
	public String getVersionStatus() {
		return versionStatus;
	}
	public void setVersionStatus(String versionStatus) {
		this.versionStatus = versionStatus;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getSystemType() {
		return systemType;
	}
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
