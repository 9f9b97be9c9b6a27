/*
 * Holds the user record returned by login: account, contact, school, grade and class values,
 * session identifiers, platform codes, a subject list and the platform list. Every scalar,
 * including age and the create and update times, is a string exactly as received, so any
 * arithmetic or date handling must parse it first. The class implements Serializable so a whole
 * record can be passed between components, and Platbean, the element type of platlist, is
 * Serializable as well.
 */
package com.cylalix.hxx.accout.bean;

import com.cylalix.hxx.more.bean.AccountInformationBean;

import java.io.Serializable;
import java.util.List;

/**
 * 登录接口返回的用户信息
 */
public class UserInfo implements Serializable {

	/**
	 * Account identifier, held separately from persionId further down; the two are set
	 * independently and neither is derived from the other.
	 */
	private String accuntId;
	private String name;
	private String lginname;
	private String passwrd;
	/**
	 * Held through a setter only; no getter for it is declared here.
	 */
	private String counttype;
	private String phne;
	private String grade;
	private String schl;
	private String state;
	private String email;
	private String sexy;
	private String age;
	private String usericn;
	private String level;
	private String createTime;
	private String createUserId;
	private String updateTime;
	private String updateUserId;
	/**
	 * A second account and password pair held alongside lginname and passwrd, with its own
	 * setters.
	 */
	private String aamAccount;
	private String aamPassword;
	/**
	 * These name fields sit beside the code fields schl, grade and classId; each is set on its
	 * own, and nothing here keeps a name in step with its code.
	 */
	private String schoolName;
	private String gradeName;
	private String classId;
	private String className;
	/**
	 * Two platform codes are kept, platformCode and loginplatformCode, and both have their own
	 * getter and setter.
	 */
	private String platformCode;
	/**
	 * Two session values, sessionId and usessionId, are stored side by side and set independently
	 * of each other.
	 */
	private String sessionId;
	private String usessionId;
	private String persionId;
	private String loginplatformCode;
	/**
	 * Result code of the login reply, stored on the user object itself rather than in a separate
	 * wrapper.
	 */
	private String result_code;
	/**
	 * Same element type that HxxLocalDatabase writes to and reads from its two subject tables.
	 */
	private List<AccountInformationBean> msubjectslist;
	/**
	 * Platforms offered to the user, the same Platbean type that Login111Bean carries.
	 */
	private List<Platbean> platlist;

	public String getAccuntId() {
		return accuntId;
	}

	public void setAccuntId(String accuntId) {
		this.accuntId = accuntId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLginname() {
		return lginname;
	}

	public void setLginname(String lginname) {
		this.lginname = lginname;
	}

	public String getPasswrd() {
		return passwrd;
	}

	public void setPasswrd(String passwrd) {
		this.passwrd = passwrd;
	}

	public void setCounttype(String counttype) {
		this.counttype = counttype;
	}

	public String getPhne() {
		return phne;
	}

	public void setPhne(String phne) {
		this.phne = phne;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getSchl() {
		return schl;
	}

	public void setSchl(String schl) {
		this.schl = schl;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSexy(String sexy) {
		this.sexy = sexy;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getUsericn() {
		return usericn;
	}

	public void setUsericn(String usericn) {
		this.usericn = usericn;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	public String getAamAccount() {
		return aamAccount;
	}

	public void setAamAccount(String aamAccount) {
		this.aamAccount = aamAccount;
	}

	public void setAamPassword(String aamPassword) {
		this.aamPassword = aamPassword;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPlatformCode() {
		return platformCode;
	}

	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUsessionId() {
		return usessionId;
	}

	public void setUsessionId(String usessionId) {
		this.usessionId = usessionId;
	}

	public String getPersionId() {
		return persionId;
	}

	public void setPersionId(String persionId) {
		this.persionId = persionId;
	}

	public String getLoginplatformCode() {
		return loginplatformCode;
	}

	public void setLoginplatformCode(String loginplatformCode) {
		this.loginplatformCode = loginplatformCode;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public List<AccountInformationBean> getMsubjectslist() {
		return msubjectslist;
	}

	public void setMsubjectslist(List<AccountInformationBean> msubjectslist) {
		this.msubjectslist = msubjectslist;
	}

	public List<Platbean> getPlatlist() {
		return platlist;
	}

	public void setPlatlist(List<Platbean> platlist) {
		this.platlist = platlist;
	}

}
