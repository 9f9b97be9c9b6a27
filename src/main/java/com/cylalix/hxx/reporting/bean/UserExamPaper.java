/*
 * Result of one paper, filled by Gson as ResultsReportBean's userExamPaper, so field names must
 * match the response keys. It nests online and school statistics and knowledge entries.
 */
package com.cylalix.hxx.reporting.bean;

import java.util.List;

public class UserExamPaper {

	public long created_time;
	
	public long finish_time;
	
	//用户考试状态
	public int myScoreState;
	
	//分数段
	public int scoreRange;
	
	//击败本校、全网的比例
	public double beat_school;
	public double beat_online;
	public int isWholeControl;
	
	public int timing;
	
	public String student_id;
		public int score;
	
	public String zgt_score;
	
	public String kgt_score;
	
	public String sort;

	public PaperOnlineInfo paperOnlineInfo;
	public PaperSchoolInfo paperSchoolInfo;

	public List<KnowledgeInfoBean> knowledgeInfoList;
	
}
