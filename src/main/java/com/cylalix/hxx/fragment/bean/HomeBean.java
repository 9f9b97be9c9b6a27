/*
 * Gathers the home page data in one object: banner, course, paper and task lists, each with a
 * getter and a setter. Lists are held exactly as given, so a getter returns null for any list that
 * was never set.
 */
package com.cylalix.hxx.fragment.bean;

import java.util.List;

/**
 * 首页数据
 */
public class HomeBean {

	private List<BannersBean> banners;
	private List<CoursesBean> courses;
	private List<PapersBean> papers;
	private List<TasksBean> tasks;

	public List<BannersBean> getBanners() {
		return banners;
	}

	public void setBanners(List<BannersBean> banners) {
		this.banners = banners;
	}

	public List<CoursesBean> getCourses() {
		return courses;
	}

	public void setCourses(List<CoursesBean> courses) {
		this.courses = courses;
	}

	public List<PapersBean> getPapers() {
		return papers;
	}

	public void setPapers(List<PapersBean> papers) {
		this.papers = papers;
	}

	public List<TasksBean> getTasks() {
		return tasks;
	}

	public void setTasks(List<TasksBean> tasks) {
		this.tasks = tasks;
	}

}
