/*
 * Serializable holder for a school's paper listing: school id and name, update time, package count
 * and state, all stored as strings. Each J-prefixed constant holds a key string equal to the name
 * of one field.
 */
package com.cylalix.hxx.fragment.bean;

import java.io.Serializable;

public class PapersBean implements Serializable {
    /**
     * These key strings match the field names exactly, for example JSCHOOL_ID is "school_id".
     */
    public final static String JSTATE = "state";
    public final static String JSCHOOL_ID = "school_id";
    public final static String JSCHOOL_NAME = "school_name";
    public final static String JUPDATE_TIME = "update_time";
    public final static String JPACKAGES_COUNT = "packages_count";

    private String school_id;
    private String school_name;
    private String update_time;
    /**
     * Kept as a String, so any numeric use requires the caller to parse it.
     */
    private String packages_count;
    private String state;

    /**
     * Leaves every field null until the setters are called.
     */
    public PapersBean() {
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getPackages_count() {
        return packages_count;
    }

    public void setPackages_count(String packages_count) {
        this.packages_count = packages_count;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

}
