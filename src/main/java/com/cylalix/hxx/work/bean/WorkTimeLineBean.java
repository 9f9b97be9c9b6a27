/*
 * Groups the works of one day in the study record under two date labels. It has no parser, so the
 * list and the labels stay null until set.
 */
package com.cylalix.hxx.work.bean;

import java.util.List;

/**
 * 学习记录中的一天: 日期标签 (time1 / time2) 与当天的作业
 */
public class WorkTimeLineBean {

	private List<NewHomeWorkItem> workItemList;
	private String time1;
	private String time2;

	public List<NewHomeWorkItem> getWorkItemList() {
		return workItemList;
	}

	public void setWorkItemList(List<NewHomeWorkItem> workItemList) {
		this.workItemList = workItemList;
	}

	public String getTime1() {
		return time1;
	}

	public void setTime1(String time1) {
		this.time1 = time1;
	}

	public String getTime2() {
		return time2;
	}

	public void setTime2(String time2) {
		this.time2 = time2;
	}
}
