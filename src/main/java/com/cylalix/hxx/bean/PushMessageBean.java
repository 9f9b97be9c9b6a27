/*
 * One pushed score message: type, package id and name, exam count, average and maximum score,
 * ep_id, a read flag and a time, all strings. HxxLocalDatabase stores each field in a same-named
 * column. Adding a field here therefore also needs a column in onCreate, a value in
 * insertPushMessage and a cursor index in PUSH_COLUMNS.
 */
package com.cylalix.hxx.bean;

import java.io.Serializable;

/**
 * 推送的成绩消息
 */
public class PushMessageBean implements Serializable {

	private String type;
	private String package_id;
	private String package_name;
	private String exam_count;
	private String avg_score;
	private String max_score;
	private String ep_id;
	/**
	 * Read flag as text. HxxLocalDatabase rewrites it for one row by _id, or for all rows at once.
	 */
	private String read;
	/**
	 * Time as text. getPushMessage orders by row _id, not by this value.
	 */
	private String time;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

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

	public String getEp_id() {
		return ep_id;
	}

	public void setEp_id(String ep_id) {
		this.ep_id = ep_id;
	}

	public String getRead() {
		return read;
	}

	public void setRead(String read) {
		this.read = read;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
