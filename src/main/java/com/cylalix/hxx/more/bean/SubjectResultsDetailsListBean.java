/*
 * Holds one user's result on a paper: student id, total, kgt and zgt scores, sort, beat_school,
 * beat_online, timing, a finish time and a pauseId. Each field has a J-prefixed constant whose
 * value is the field's own name, for use as its JSON key. Most fields are public and also have
 * accessors, so both routes reach the same storage.
 */
package com.cylalix.hxx.more.bean;

import java.io.Serializable;

public class SubjectResultsDetailsListBean implements Serializable{

	public static final String JSTUDENT_ID = "student_id";
	public static final String JSCORE = "score";
    public static final String JKGT_SCORE = "kgt_score";
    public static final String JZGT_SCORE = "zgt_score";
    public static final String JSORT = "sort";
    public static final String JBEAT_SCHOOL = "beat_school";
    public static final String JBEAT_ONLINE = "beat_online";
    public static final String JTIMING = "timing";
	public static final String JFINISH_TIME = "finish_time";
	public static final String JPAUSEID = "pauseId";
	public String student_id;
	public String score;
    public String kgt_score;
    public String zgt_score;
    public String sort;
    public String beat_school;
    public String beat_online;
    /**
     * timing and pauseId are private, so unlike the fields above they can be reached only through
     * their getters and setters.
     */
    private String timing;
	private String pauseId;
	/**
	 * finish_time is a primitive long, so an unset value reads 0 rather than null, while every
	 * other field here reads null until set.
	 */
	public long finish_time;

	public long getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(long finish_time) {
		this.finish_time = finish_time;
	}

	public String getStudent_id() {
		return student_id;
	}

	public void setStudent_id(String student_id) {
		this.student_id = student_id;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

    public String getKgt_score() {
        return kgt_score;
    }

    public void setKgt_score(String kgt_score) {
        this.kgt_score = kgt_score;
    }

    public String getZgt_score() {
        return zgt_score;
    }

    public void setZgt_score(String zgt_score) {
        this.zgt_score = zgt_score;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getBeat_school() {
        return beat_school;
    }

    public void setBeat_school(String beat_school) {
        this.beat_school = beat_school;
    }

    public String getBeat_online() {
        return beat_online;
    }

    public void setBeat_online(String beat_online) {
        this.beat_online = beat_online;
    }

    public String getTiming() {
        return timing;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

	public String getPauseId() {
		return pauseId;
	}

	public void setPauseId(String pauseId) {
		this.pauseId = pauseId;
	}
}
