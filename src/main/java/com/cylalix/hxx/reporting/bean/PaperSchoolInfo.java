/*
 * Four grade-band counts plus average and maximum score, all strings, filled by Gson inside
 * UserExamPaper.
 */
package com.cylalix.hxx.reporting.bean;

public class PaperSchoolInfo {
	
	public String schoolExcellentCount;
	public String schoolGoodCount;
	public String schoolQualifiedCount;
	public String schoolUnqualifiedCount;
	public String schoolAvgScore;
	public String schoolMaxScore;

}
