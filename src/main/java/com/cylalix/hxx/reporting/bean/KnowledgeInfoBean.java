/*
 * One entry of UserExamPaper's knowledgeInfoList, filled by Gson by field name.
 */
package com.cylalix.hxx.reporting.bean;

public class KnowledgeInfoBean {
	
	public String knowledge_name;
	public int knowledges_score;
	public String chapter_name;
	public int score_count;
	public String score_percent;

}
