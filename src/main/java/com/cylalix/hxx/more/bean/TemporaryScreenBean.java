/*
 * Holds two filter lists, subjects and years, read from a response shaped like the sample below;
 * both start null and are stored and returned by reference.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.List;

public class TemporaryScreenBean implements Serializable {
	
	/**
	 * "subject":[{"subject_id":"01","subject_name":"语文","isDefaultTemporarily":1},{"subject_id":"02","subject_name":"数学","isDefaultTemporarily":0},{"subject_id":"03","subject_name":"英语","isDefaultTemporarily":0}],
		"year":[{"years":"2010","year_code":"2010","isDefaultTemporarily":0},{"years":"2011","year_code":"2011","isDefaultTemporarily":1},
	 */
	 
	private List<AccountInformationBean> subject;
	/**
	 * In the sample each year entry carries years, year_code and an isDefaultTemporarily flag, and
	 * one entry in each list shown has the flag set to 1.
	 */
	private List<YearsBean> year;
	
	public List<AccountInformationBean> getSubject() {
		return subject;
	}
	public void setSubject(List<AccountInformationBean> subject) {
		this.subject = subject;
	}
	public List<YearsBean> getYear() {
		return year;
	}
	public void setYear(List<YearsBean> year) {
		this.year = year;
	}

	
}
