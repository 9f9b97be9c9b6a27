/*
 * Serializable container pairing a grade list of InitClassBean with a school list of
 * InitSchoolBean, with public fields also exposed through plain getters and setters.
 */
package com.cylalix.hxx.bean;

import java.io.Serializable;
import java.util.List;

public class InitBean implements Serializable {

	public List<InitClassBean> gradeList;
	public List<InitSchoolBean> schoolList;

	public List<InitClassBean> getGradeList() {
		return gradeList;
	}

	public void setGradeList(List<InitClassBean> gradeList) {
		this.gradeList = gradeList;
	}

	public List<InitSchoolBean> getSchoolList() {
		return schoolList;
	}

	public void setSchoolList(List<InitSchoolBean> schoolList) {
		this.schoolList = schoolList;
	}

}
