/*
 * One class entry as two strings, an id and a name; ClassInfoResult carries a list of these
 * entries.
 */
package com.cylalix.hxx.accout.bean;

/**
 * 班级
 */
public class ClassInfo {

	private String classid;
	private String classname;

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}

}
