/*
 * Carries the logged-in user's profile as plain strings. Gson fills the private fields by name, so
 * each field name must match its JSON key, and most fields need only getters. userIcon has a
 * setter because the profile object is changed in place after a head upload; mobnum can be set the
 * same way.
 */
package com.cylalix.hxx.accout.bean;

import java.io.Serializable;

/**
 * 登录用户资料，由偏好 aamUserJson 用 Gson 解析
 */
public class AamUserBean implements Serializable {

	/**
	 * Sent as sessionId with gateway requests such as the head upload.
	 */
	private String sessionId;
	private String personid;
	/**
	 * Compared with each grade id from the all-grade request to find the grade name.
	 */
	private String gradeid;
	private String name;
	private String platformCode;
	private String periodsid;
	private String organame;
	private String classname;
	private String loginPlatformCode;
	private String account;
	private String mobnum;
	private String orgaid;
	private String userIcon;
	private String examNo;
	private String usessionid;
	/**
	 * Sent as the classid query value when loading class information.
	 */
	private String classid;

	public String getSessionId() {
		return sessionId;
	}

	public String getUsessionid() {
		return usessionid;
	}

	public String getPersonid() {
		return personid;
	}

	public String getGradeid() {
		return gradeid;
	}

	public String getName() {
		return name;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public String getPeriodsid() {
		return periodsid;
	}

	public String getOrganame() {
		return organame;
	}

	public String getClassname() {
		return classname;
	}

	public String getLoginPlatformCode() {
		return loginPlatformCode;
	}

	public String getAccount() {
		return account;
	}

	public String getMobnum() {
		return mobnum;
	}

	public void setMobnum(String mobnum) {
		this.mobnum = mobnum;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getExamNo() {
		return examNo;
	}

	public String getOrgaid() {
		return orgaid;
	}

	public String getClassid() {
		return classid;
	}

}
