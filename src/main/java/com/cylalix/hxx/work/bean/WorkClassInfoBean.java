/*
 * Holds the class size and the number of students who have finished a work for one class. The
 * factory that parses it from JSON never returns null.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 作业布置到的一个班级: 班级人数与已完成人数
 */
public class WorkClassInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalNum;
	private int compeletNum;

	/**
	 * 总是返回对象; json为空时人数为0
	 */
	public static WorkClassInfoBean parserClassInfoBean(JSONObject jsonObject) {
		WorkClassInfoBean bean = new WorkClassInfoBean();
		if (jsonObject != null) {
			// optInt turns a missing or non-numeric count into 0 rather than failing.
			bean.setTotalNum(jsonObject.optInt("totalNum"));
			bean.setCompeletNum(jsonObject.optInt("compeletNum"));
		}
		return bean;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCompeletNum() {
		return compeletNum;
	}

	public void setCompeletNum(int compeletNum) {
		this.compeletNum = compeletNum;
	}
}
