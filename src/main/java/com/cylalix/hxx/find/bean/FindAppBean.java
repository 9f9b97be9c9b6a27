/*
 * Holds one app entry on the find page: id, display name, icon and class name. The id can only be
 * set, while the other three fields have both a getter and a setter.
 */
package com.cylalix.hxx.find.bean;

/**
 * 发现页应用
 */
public class FindAppBean {

	private String appId;
	private String appName;
	private String appIcon;
	private String appClassName;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppClassName() {
		return appClassName;
	}

	public void setAppClassName(String appClassName) {
		this.appClassName = appClassName;
	}

}
