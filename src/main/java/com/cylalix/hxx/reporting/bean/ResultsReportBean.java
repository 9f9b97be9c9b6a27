/*
 * Mirrors the data object of a report response. ResultsReportManager hands it to Gson, which fills
 * these public fields by exact name, including the nested userExamPaper.
 */
package com.cylalix.hxx.reporting.bean;

/**
 * 成绩报告实体类
 */
public class ResultsReportBean {
	
	public int ep_timing;
	public String ep_title;
	public int ep_total_score;
	public String avg_score;
	public String max_score;
	public String zgt_number;
	public String zgt_total_score;
	public String kgt_number;
	public String kgt_total_score;
	public String questions_number;
	public String ep_subject_id;//subject id
	public String ep_subject_name;//subjectname
	public String package_id;
	public String package_name;
	public String ep_id;
	public UserExamPaper userExamPaper;

}
