/*
 * Holds the header data of one exam paper: school, grade, subject, learning stage, title,
 * subtitle, total score, time limit and question count, all kept as strings. The J* constants name
 * the JSON key for each field. No parsing code sits in this class, so whatever fills it must pair
 * those keys with the setters.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

/**
 * 试卷Instance bean
 *
 */
public class EntityBean implements Serializable {


	/**
	 * JSON keys for the descriptive fields; each matches the field of the same name.
	 */
	public static final String JEP_GRADE_NAME = "ep_grade_name";
	public static final String JEP_SCHOOL_NAME = "ep_school_name";
	public static final String JEP_SUBJECT_NAME = "ep_subject_name";
	public static final String JEP_SUBTITLE = "ep_subtitle";
	public static final String JEP_TITLE = "ep_title";// 试卷名称
	public static final String JEP_TOTAL_SCORE = "ep_total_score";// 试题总分
	/**
	 * Keys for timing, question count and learning stage, whose constants follow no shared prefix.
	 */
	public static final String JTIMING="timing";
	public static final String JQUESTIONS_NUMBER="questions_number";
	public static final String JLEARNING_STAGE_NAME="learning_stage_name";

	private String ep_school_name;
	private String ep_subtitle;
	/**
	 * Kept as a string, so any arithmetic on the score must parse it first.
	 */
	private String ep_total_score;// 试题总分
	private String ep_title;// 主标题
	
	private String learning_stage_name;
	private String ep_grade_name;
	private String ep_subject_name;
	private String timing;
	/**
	 * Also a string, even though it holds a count.
	 */
	private String questions_number;

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	public String getEp_subject_name() {
		return ep_subject_name;
	}

	public void setEp_subject_name(String ep_subject_name) {
		this.ep_subject_name = ep_subject_name;
	}

	public String getEp_grade_name() {
		return ep_grade_name;
	}

	public void setEp_grade_name(String ep_grade_name) {
		this.ep_grade_name = ep_grade_name;
	}

	public String getLearning_stage_name() {
		return learning_stage_name;
	}

	public void setLearning_stage_name(String learning_stage_name) {
		this.learning_stage_name = learning_stage_name;
	}

	public String getEp_school_name() {
		return ep_school_name;
	}

	public void setEp_school_name(String ep_school_name) {
		this.ep_school_name = ep_school_name;
	}

	public String getEp_subtitle() {
		return ep_subtitle;
	}

	public void setEp_subtitle(String ep_subtitle) {
		this.ep_subtitle = ep_subtitle;
	}

	public String getEp_total_score() {
		return ep_total_score;
	}

	public void setEp_total_score(String ep_total_score) {
		this.ep_total_score = ep_total_score;
	}

	public String getEp_title() {
		return ep_title;
	}

	public void setEp_title(String ep_title) {
		this.ep_title = ep_title;
	}

	public String getTiming() {
	    return timing;
	}

	public void setTiming(String timing) {
	    this.timing = timing;
	}

	public String getQuestions_number() {
	    return questions_number;
	}

	public void setQuestions_number(String questions_number) {
	    this.questions_number = questions_number;
	}

}
