/*
 * Holds one subjective question's self-given score, keyed by question id, along with its marked
 * flag.
 */
package com.cylalix.hxx.markexampapers.bean;

/**
 * 一道主观题的自评分数: u_score 为 -1 表示还没有打分, overRead 表示已批阅
 */
public class ScoreBean {

	private int q_id;
	/**
	 * A new instance starts at 0, not -1, so "not yet scored" must be set explicitly. As a double,
	 * it can hold half points.
	 */
	private double u_score;
	private boolean overRead;

	public int getQ_id() {
		return q_id;
	}

	public void setQ_id(int q_id) {
		this.q_id = q_id;
	}

	public double getU_score() {
		return u_score;
	}

	public void setU_score(double u_score) {
		this.u_score = u_score;
	}

	public boolean isOverRead() {
		return overRead;
	}

	public void setOverRead(boolean overRead) {
		this.overRead = overRead;
	}

}
