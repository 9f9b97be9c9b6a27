/*
 * Holds one answer sheet: student, package and paper ids, which can only be set; the paper name;
 * and a list of AnswerListBean answer groups. The name and the list can be both read and written.
 */
package com.cylalix.hxx.more.bean;

import java.util.List;

/**
 * A student's answer sheet for one paper: ids, paper name and the answer groups.
 */
public class AnswerResultBean {

	private String studentId;
	private String packageId;
	private String epId;
	private String epName;
	private List<AnswerListBean> answerList;

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setEpId(String epId) {
		this.epId = epId;
	}

	public String getEpName() {
		return epName;
	}

	public void setEpName(String epName) {
		this.epName = epName;
	}

	public List<AnswerListBean> getAnswerList() {
		return answerList;
	}

	public void setAnswerList(List<AnswerListBean> answerList) {
		this.answerList = answerList;
	}

}
