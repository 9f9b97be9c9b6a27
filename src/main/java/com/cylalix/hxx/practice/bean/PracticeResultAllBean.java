/*
 * Submission response: extends ResultBean with the per-question PracticeResultBean list, the kind
 * of list ExerciseResultAdapter renders, and a path string. Both fields are null until set.
 */
package com.cylalix.hxx.practice.bean;

import com.cylalix.hxx.http.utils.ResultBean;

import java.io.Serializable;
import java.util.List;

/**
 * 提交习题返回的bean
 */
public class PracticeResultAllBean extends ResultBean implements Serializable{

	private List<PracticeResultBean> mPracticeResultlist;
	private String path;

	public List<PracticeResultBean> getmPracticeResultlist() {
		return mPracticeResultlist;
	}

	public void setmPracticeResultlist(List<PracticeResultBean> mPracticeResultlist) {
		this.mPracticeResultlist = mPracticeResultlist;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
