/*
 * Wraps the version check reply, whose client field holds the VersionUpdateInfo details.
 */
package com.cylalix.hxx.accout.bean;

/**
 * 版本检查结果
 */
public class VersionUpdateBean {

	private VersionUpdateInfo client;

	public void setClient(VersionUpdateInfo client) {
		this.client = client;
	}

	public VersionUpdateInfo getClient() {
		return client;
	}

}
