/*
 * Read-only holder of a subject id and its edition list, the level between PeriodBean and
 * TextbooksBean.
 */
package com.cylalix.hxx.practicenew.bean;

import java.util.List;

/**
 * 学科及其教材版本
 */
public class TextbookVersionBean {

	private String subjectId;
	private List<TextbooksBean> child;

	public String getSubjectId() {
		return subjectId;
	}

	public List<TextbooksBean> getChild() {
		return child;
	}
}
