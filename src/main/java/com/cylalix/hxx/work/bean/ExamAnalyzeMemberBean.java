/*
 * Serializable holder of a student's right and wrong answer counts, filled from JSON by paserBean.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 学生在一次检测中的对错题数
 */
public class ExamAnalyzeMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int rightNum;
	private int wrongNum;

	/**
	 * 总是返回对象; json为空时题数为0
	 */
	public static ExamAnalyzeMemberBean paserBean(JSONObject json) {
		ExamAnalyzeMemberBean bean = new ExamAnalyzeMemberBean();
		if (json != null) {
			// optInt yields 0 for a missing or non-numeric key, so partial JSON still gives a
			// usable bean.
			bean.setRightNum(json.optInt("rightNum"));
			bean.setWrongNum(json.optInt("wrongNum"));
		}
		return bean;
	}

	public int getRightNum() {
		return rightNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}
}
