/*
 * Holds the period list QueryPSEVManager fills via Gson, which matches the JSON key
 * periodChapterList to this field.
 */
package com.cylalix.hxx.practicenew.bean;

import java.util.List;

public class PeriodChapterBean {
	
	private List<PeriodBean> periodChapterList;

	public List<PeriodBean> getPeriodChapterList() {
		return periodChapterList;
	}

	public void setPeriodChapterList(List<PeriodBean> periodChapterList) {
		this.periodChapterList = periodChapterList;
	}

}
