/*
 * Holds the user's practice statistics as four strings exactly as received.
 */
package com.cylalix.hxx.practice.bean;

/**
 * 用户做题统计: 今日做题数、累计做题数、正确率、打败的小伙伴比例
 */
public class TotalNoteBean {

	private String totalNumber;
	/**
	 * rightrate and defeatNumber are plain strings; nothing here parses them or checks their
	 * range, so a rate is shown in whatever form it was set.
	 */
	private String rightrate;
	private String defeatNumber;
	private String dayNumber;

	public String getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}

	public String getRightrate() {
		return rightrate;
	}

	public void setRightrate(String rightrate) {
		this.rightrate = rightrate;
	}

	public String getDefeatNumber() {
		return defeatNumber;
	}

	public void setDefeatNumber(String defeatNumber) {
		this.defeatNumber = defeatNumber;
	}

	public String getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(String dayNumber) {
		this.dayNumber = dayNumber;
	}

}
