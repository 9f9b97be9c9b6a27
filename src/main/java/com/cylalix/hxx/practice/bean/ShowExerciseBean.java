/*
 * Plain holder for three strings returned together; each getter returns exactly what its setter
 * stored, or null when unset.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 获取练习返回的试题包: 下载地址、试卷key、学段id
 */
public class ShowExerciseBean {

	private String path;
	private String key;
	private String periodId;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPeriodId() {
		return periodId;
	}

	public void setPeriodId(String periodId) {
		this.periodId = periodId;
	}

}
