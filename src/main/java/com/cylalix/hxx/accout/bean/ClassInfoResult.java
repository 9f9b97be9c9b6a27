/*
 * Holds a class query reply: the ClassInfo list plus count, result and start, all kept as strings.
 * Only the list has a getter, so callers read nothing else back.
 */
package com.cylalix.hxx.accout.bean;

import java.util.List;

/**
 * 班级查询结果
 */
public class ClassInfoResult {

	private List<ClassInfo> classinfolist;
	private String count;
	private String result;
	private String start;

	public void setClassinfolist(List<ClassInfo> classinfolist) {
		this.classinfolist = classinfolist;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public List<ClassInfo> getClassinfolist() {
		return classinfolist;
	}

}
