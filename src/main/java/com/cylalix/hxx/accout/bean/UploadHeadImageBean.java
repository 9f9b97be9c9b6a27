/*
 * Carries the icon path returned by a head image upload.
 */
package com.cylalix.hxx.accout.bean;

/**
 * 上传头像结果
 */
public class UploadHeadImageBean {

	private String iconPath;

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconPath() {
		return iconPath;
	}

}
