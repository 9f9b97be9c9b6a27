/*
 * Carries one exam-paper result, with the paper's identity and package, question counts, scores
 * and timing held as text. It also holds nested parts: the user's own result in userExamPaper,
 * per-group results in groupList, a list of group strings and a list of answer paths. Each
 * J-prefixed constant spells a JSON key whose value equals the name of its field, so a key and its
 * field must be renamed together. All state is private and goes through getters and setters that
 * store and return the given objects as they are.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectResultsDetailsBean implements Serializable {
	
	/**
	 * These keys cover totals, timing and the nested collections, and JGROUPLIST and
	 * JUSEREXAMPAPER match groupList and userExamPaper.
	 */
	public static final String JEP_TOTAL_SCORE = "ep_total_score" ;
	public static final String JEP_TIMING = "ep_timing" ;
	public static final String JGROUP = "group" ;
	public static final String JQUESTIONS_NUMBER = "questions_number" ;
	public static final String JKGT_TOTAL_SCORE = "kgt_total_score" ;
	public static final String JZGT_TOTAL_SCORE = "zgt_total_score" ;
	public static final String JGROUPLIST = "groupList" ;
	public static final String JUSEREXAMPAPER = "userExamPaper" ;

	/**
	 * These keys cover the paper's identity, its package and the kgt and zgt question counts.
	 */
	public static final String JEP_ID = "ep_id";
	public static final String JEP_SUBJECT_ID = "ep_subject_id";
	public static final String JEP_TITLE = "ep_title";
	public static final String JEP_SUBJECT_NAME = "ep_subject_name";
	public static final String JPACKAGE_NAME = "package_name";
	public static final String JPACKAGE_ID = "package_id";
	public static final String JKGT_NUMBER = "kgt_number";
	public static final String JZGT_NUMBER = "zgt_number";

	/**
	 * These are the keys for max_score and avg_score.
	 */
	public static final String JMAX_SCORE = "max_score";
	public static final String JAVG_SCORE = "avg_score";

	public static final String JANSWERPATHLIST = "answerPathList";

	private String ep_id;

	private String ep_title;
	private String ep_subject_id;
	private String ep_subject_name;
	private String package_name;
	private String package_id;
	private String kgt_number;
	private String zgt_number;
	/**
	 * Scores and counts are stored as text, so any arithmetic or comparison needs parsing first.
	 * Compared as strings, "9" orders after "10".
	 */
	private String ep_total_score;//总分

	private String max_score;
	private String avg_score;

    private String kgt_total_score;//客观总分
    private String zgt_total_score;//主观总分
    private String ep_timing;//用时
    private String questions_number ;

	/**
	 * group holds plain strings and is separate from groupList, which holds structured
	 * SubjectResultsGroupListBean entries.
	 */
	private List<String> group ;
	/**
	 * This nested result for the user has its own key constants in SubjectResultsDetailsListBean.
	 */
	private SubjectResultsDetailsListBean userExamPaper;


	private List<SubjectResultsGroupListBean> groupList;

	/**
	 * The field is declared as ArrayList rather than List, so setAnswerPathList accepts only an
	 * ArrayList.
	 */
	private ArrayList<String> answerPathList;

	public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public String getEp_subject_id() {
		return ep_subject_id;
	}

	public void setEp_subject_id(String ep_subject_id) {
		this.ep_subject_id = ep_subject_id;
	}

	public String getEp_total_score() {
		return ep_total_score;
	}

	public void setEp_total_score(String ep_total_score) {
		this.ep_total_score = ep_total_score;
	}

	public String getEp_timing() {
		return ep_timing;
	}

	public void setEp_timing(String ep_timing) {
		this.ep_timing = ep_timing;
	}

	public String getMax_score() {
		return max_score;
	}

	public void setMax_score(String max_score) {
		this.max_score = max_score;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

    public String getKgt_total_score() {
        return kgt_total_score;
    }

    public void setKgt_total_score(String kgt_total_score) {
        this.kgt_total_score = kgt_total_score;
    }

    public String getZgt_total_score() {
        return zgt_total_score;
    }

    public void setZgt_total_score(String zgt_total_score) {
        this.zgt_total_score = zgt_total_score;
    }

	public String getKgt_number() {
		return kgt_number;
	}

	public void setKgt_number(String kgt_number) {
		this.kgt_number = kgt_number;
	}

	public String getZgt_number() {
		return zgt_number;
	}

	public void setZgt_number(String zgt_number) {
		this.zgt_number = zgt_number;
	}

	public String getEp_title() {
		return ep_title;
	}

	public void setEp_title(String ep_title) {
		this.ep_title = ep_title;
	}

	public String getEp_subject_name() {
		return ep_subject_name;
	}

	public void setEp_subject_name(String ep_subject_name) {
		this.ep_subject_name = ep_subject_name;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

    public SubjectResultsDetailsListBean getUserExamPaper() {
        return userExamPaper;
    }

    public void setUserExamPaper(SubjectResultsDetailsListBean userExamPaper) {
        this.userExamPaper = userExamPaper;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every later
     * reader of this bean.
     */
    public List<SubjectResultsGroupListBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<SubjectResultsGroupListBean> groupList) {
        this.groupList = groupList;
    }

	public ArrayList<String> getAnswerPathList() {
		return answerPathList;
	}

	public void setAnswerPathList(ArrayList<String> answerPathList) {
		this.answerPathList = answerPathList;
	}

	public String getQuestions_number() {
		return questions_number;
	}

	public void setQuestions_number(String questions_number) {
		this.questions_number = questions_number;
	}

	public List<String> getGroup() {
		return group;
	}

	public void setGroup(List<String> group) {
		this.group = group;
	}
}
