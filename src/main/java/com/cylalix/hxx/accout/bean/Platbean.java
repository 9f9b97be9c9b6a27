/*
 * One platform offered at login: its code, name, platform address, login address and an encryption
 * value, all strings. It implements Serializable, so a list of these can sit inside the
 * Serializable UserInfo and login replies.
 */
package com.cylalix.hxx.accout.bean;

import java.io.Serializable;

/**
 * 可选的登录平台
 */
public class Platbean implements Serializable {

	private String platformCode;
	private String platformName;
	private String platformUrl;
	private String loginUrl;
	/**
	 * Kept exactly as received; getEncryption returns the raw text, and any meaning given to it is
	 * decided by its callers.
	 */
	private String encryption;

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public String getPlatformName() {
		return platformName;
	}

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public void setPlatformUrl(String platformUrl) {
		this.platformUrl = platformUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

}
