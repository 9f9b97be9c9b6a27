/*
 * Holds the result code and description returned by a like request, with no parsing of its own.
 */
package com.cylalix.hxx.work.guidance.bean;

/**
 * 点赞接口的返回
 */
public class PraiseBean {
	private String result;
	private String desc;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
