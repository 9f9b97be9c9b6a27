/*
 * Holds one exam report detail as plain strings behind getter and setter pairs. Nothing is parsed,
 * converted or checked, so scores, averages and ranks keep whatever text they were set with. Every
 * field stays null until its setter is called.
 */
package com.cylalix.hxx.reporting.bean;

public class ExamReportDetailBean {

	private String name;
	private String ep_title;
	private String class_name;
	private String student_score;
	/**
	 * This is a String here but an int in ResultsReportBean, so copying between the two needs an
	 * explicit conversion.
	 */
	private String ep_total_score;
	private String class_avg_score;
	/**
	 * beat_class and beat_class_num are stored independently; nothing here keeps them consistent
	 * with each other.
	 */
	private String beat_class;
	private String beat_class_num;
	private String beat_grade;
	private String rankingNum;
	//是否全盘管控
	private String isWholeControl;
	private String examLevel;
	private String grade_avg_score;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEp_title() {
		return ep_title;
	}
	public void setEp_title(String ep_title) {
		this.ep_title = ep_title;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	
	public String getStudent_score() {
		return student_score;
	}
	public void setStudent_score(String student_score) {
		this.student_score = student_score;
	}
	public String getEp_total_score() {
		return ep_total_score;
	}
	public void setEp_total_score(String ep_total_score) {
		this.ep_total_score = ep_total_score;
	}
	public String getClass_avg_score() {
		return class_avg_score;
	}
	public void setClass_avg_score(String class_avg_score) {
		this.class_avg_score = class_avg_score;
	}
	public String getBeat_class() {
		return beat_class;
	}
	public void setBeat_class(String beat_class) {
		this.beat_class = beat_class;
	}
	public String getBeat_class_num() {
		return beat_class_num;
	}
	public void setBeat_class_num(String beat_class_num) {
		this.beat_class_num = beat_class_num;
	}
	public String getBeat_grade() {
		return beat_grade;
	}
	public void setBeat_grade(String beat_grade) {
		this.beat_grade = beat_grade;
	}
	public String getRankingNum() {
		return rankingNum;
	}
	public void setRankingNum(String rankingNum) {
		this.rankingNum = rankingNum;
	}
	public String getIsWholeControl() {
		return isWholeControl;
	}
	public void setIsWholeControl(String isWholeControl) {
		this.isWholeControl = isWholeControl;
	}
	public String getExamLevel() {
		return examLevel;
	}
	public void setExamLevel(String examLevel) {
		this.examLevel = examLevel;
	}
	public String getGrade_avg_score() {
		return grade_avg_score;
	}
	public void setGrade_avg_score(String grade_avg_score) {
		this.grade_avg_score = grade_avg_score;
	}
	
}
