/*
 * Serializable pairing of a list of AccountInformationBean entries with one gradeId string. Both
 * fields are plain stored values and are null until set.
 */
package com.cylalix.hxx.practice.bean;

import com.cylalix.hxx.more.bean.AccountInformationBean;

import java.io.Serializable;
import java.util.List;

/**
 * 选择习题列表的bean
 */

public class PracticeSubjectBean implements Serializable {

	private List<AccountInformationBean> mAccountInformationBean;
	private String gradeId;

	public List<AccountInformationBean> getmAccountInformationBean() {
		return mAccountInformationBean;
	}

	public void setmAccountInformationBean(List<AccountInformationBean> mAccountInformationBean) {
		this.mAccountInformationBean = mAccountInformationBean;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

}
