/*
 * Holds one package row with its id, name, exam count and two score values, all kept as strings.
 */
package com.cylalix.hxx.more.bean;

/**
 * One paper package of a school: name, exam count, average and highest score.
 */
public class RecommendedSchoolsDetailsListBean {

	private String package_id;
	private String package_name;
	/**
	 * Numbers are held as text, so any sum, average or sort needs parsing first, and a value never
	 * set reads as null rather than 0.
	 */
	private String exam_count;
	private String avg_score;
	private String max_score;

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getExam_count() {
		return exam_count;
	}

	public void setExam_count(String exam_count) {
		this.exam_count = exam_count;
	}

	public String getAvg_score() {
		return avg_score;
	}

	public void setAvg_score(String avg_score) {
		this.avg_score = avg_score;
	}

	public String getMax_score() {
		return max_score;
	}

	public void setMax_score(String max_score) {
		this.max_score = max_score;
	}

}
