/*
 * Holds a paper's code and name with a num value, all as Strings in public fields with matching
 * accessors. Since no constructor is declared, Java supplies the default no-arg one.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class AnalyticalWrongDetailsBean implements Serializable {

	public String num;
	public String paper_code;
	public String paper_name;
	
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getPaper_code() {
		return paper_code;
	}
	public void setPaper_code(String paper_code) {
		this.paper_code = paper_code;
	}
	public String getPaper_name() {
		return paper_name;
	}
	public void setPaper_name(String paper_name) {
		this.paper_name = paper_name;
	}

	
}
