/*
 * Holds one option's id, display value and check flag, each as a string.
 */
package com.cylalix.hxx.practicenew.bean;

/**
 * 设置项的一个选项, childCheck 为 "1" 表示选中
 */
public class ChildItemBean {

	private String childid;
	private String childValue;
	/**
	 * The flag is a string, not a boolean, so it is null until setChildCheck is called.
	 */
	private String childCheck;

	public String getChildid() {
		return childid;
	}

	public void setChildid(String childid) {
		this.childid = childid;
	}

	public String getChildValue() {
		return childValue;
	}

	public void setChildValue(String childValue) {
		this.childValue = childValue;
	}

	public String getChildCheck() {
		return childCheck;
	}

	public void setChildCheck(String childCheck) {
		this.childCheck = childCheck;
	}

}
