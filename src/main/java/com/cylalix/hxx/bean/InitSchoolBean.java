/*
 * One school: id, name and code, all strings. HxxLocalDatabase writes them to its school table
 * under the same snake_case column names and reads them back in insertion order.
 */
package com.cylalix.hxx.bean;

import java.io.Serializable;

/**
 * 学校
 */
public class InitSchoolBean implements Serializable {

	private String school_id;
	private String school_name;
	private String school_code;

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getSchool_code() {
		return school_code;
	}

	public void setSchool_code(String school_code) {
		this.school_code = school_code;
	}

}
