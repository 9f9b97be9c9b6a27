/*
 * Plain holder for a submit response. It has no parser, so both fields stay null until set.
 */
package com.cylalix.hxx.work.guidance.bean;

/**
 * 提交接口的返回: 结果码 ("000000" 成功) 与说明
 */
public class WorkResponse {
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
