/*
 * Carries a single score, kgt_score, which is 0.0 until it is set.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

public class SubmitExamResultBackBean implements Serializable{
	private double kgt_score;

	public double getKgt_score() {
		return kgt_score;
	}

	public void setKgt_score(double kgt_score) {
		this.kgt_score = kgt_score;
	}
	
}
