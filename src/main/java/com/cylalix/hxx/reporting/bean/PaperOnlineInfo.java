/*
 * Four grade-band counts plus average and maximum score, all strings, filled by Gson inside
 * UserExamPaper.
 */
package com.cylalix.hxx.reporting.bean;

public class PaperOnlineInfo {
	
	public String onlineExcellentCount;
	public String onlineGoodCount;
	public String onlineQualifiedCount;
	public String onlineUnqualifiedCount;
	public String onlineAvgScore;
	public String onlineMaxScore;

}
