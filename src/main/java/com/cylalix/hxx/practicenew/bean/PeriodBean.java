/*
 * Read-only holder of a period id and its TextbookVersionBean list; no setters are declared.
 */
package com.cylalix.hxx.practicenew.bean;

import java.util.List;

/**
 * 学段及其学科
 */
public class PeriodBean {

	private String periodId;
	private List<TextbookVersionBean> child;

	public String getPeriodId() {
		return periodId;
	}

	public List<TextbookVersionBean> getChild() {
		return child;
	}

}
