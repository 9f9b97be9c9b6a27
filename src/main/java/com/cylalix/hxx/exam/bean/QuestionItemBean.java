/*
 * Holds one entry of an exam's question list: a question id, a sort label kept as a String, and
 * two boolean flags set through setDo and setObject. Both flags start false.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

public class QuestionItemBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private int qId;
	private String sort;
	private boolean isDo;
	private boolean isObject = false;
	
	public int getqId() {
		return qId;
	}
	public void setqId(int qId) {
		this.qId = qId;
	}
	public String getSort() {
		return sort;
	}
	public void setSort(String sort) {
		this.sort = sort;
	}
	public boolean isDo() {
		return isDo;
	}
	public void setDo(boolean isDo) {
		this.isDo = isDo;
	}

	public boolean isObject() {
		return isObject;
	}
	public void setObject(boolean isObject) {
		this.isObject = isObject;
	}
	
}
