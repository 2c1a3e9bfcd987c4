/*
 * Mutable pair of title and introduction strings with plain getters and setters; either may be
 * null until it is set.
 */
package com.drarevio.view;

/**
 * 分享内容：标题和简介，交给 SettingPopupWindow。
 */
public class ZpShare {
	private String title;
	private String introduction;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
