/*
 * Pairs a subject name and code with an error count. It declares no constructor, so Java's default
 * no-arg one applies, and the count stays a String that callers must parse before doing sums.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class AnalyticalWrongBean implements Serializable {

	public String subject_name;
	public String error_count;
	public String subject_code;
	
	public String getSubject_name() {
		return subject_name;
	}
	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}
	public String getError_count() {
		return error_count;
	}
	public void setError_count(String error_count) {
		this.error_count = error_count;
	}
	public String getSubject_code() {
		return subject_code;
	}
	public void setSubject_code(String subject_code) {
		this.subject_code = subject_code;
	}
	
	
}
