/*
 * Describes one top-level entry of the course directory tree: the ids that place it in a course, a
 * display name, a try flag kept as a string, and the list of CourseDetailChildBean leaves under
 * it. The accessors read or replace each field without checks.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

public class CourseDetailParentBean {
	
	private String course_id;
	private String directory_id;
	private String directory_name;
	private String is_try;
	/**
	 * Null until setChild runs; getChild hands out this same list, so edits made through it reach
	 * this bean.
	 */
	private List<CourseDetailChildBean> child;
	
	/**
	 * @return the directory_id
	 */
	public String getDirectory_id() {
		return directory_id;
	}
	/**
	 * @param directory_id the directory_id to set
	 */
	public void setDirectory_id(String directory_id) {
		this.directory_id = directory_id;
	}
	/**
	 * @return the course_id
	 */
	public String getCourse_id() {
		return course_id;
	}
	/**
	 * @param course_id the course_id to set
	 */
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	/**
	 * @return the directory_name
	 */
	public String getDirectory_name() {
		return directory_name;
	}
	/**
	 * @param directory_name the directory_name to set
	 */
	public void setDirectory_name(String directory_name) {
		this.directory_name = directory_name;
	}
	/**
	 * @return the is_try
	 */
	public String getIs_try() {
		return is_try;
	}
	/**
	 * @param is_try the is_try to set
	 */
	public void setIs_try(String is_try) {
		this.is_try = is_try;
	}
	/**
	 * @return the child
	 */
	public List<CourseDetailChildBean> getChild() {
		return child;
	}
	/**
	 * @param child the child to set
	 */
	public void setChild(List<CourseDetailChildBean> child) {
		this.child = child;
	}

}
