/*
 * Holds one carousel banner for the home page: id, name, target location URL, picture URL and show
 * order. The id and the show order can only be set, and show_order is a string, so any ordering by
 * it is left to the caller.
 */
package com.cylalix.hxx.fragment.bean;

/**
 * 首页轮播图
 */
public class BannersBean {

	private String banner_id;
	private String banner_name;
	private String location_url;
	private String pic_url;
	private String show_order;

	public void setBanner_id(String banner_id) {
		this.banner_id = banner_id;
	}

	public String getBanner_name() {
		return banner_name;
	}

	public void setBanner_name(String banner_name) {
		this.banner_name = banner_name;
	}

	public String getLocation_url() {
		return location_url;
	}

	public void setLocation_url(String location_url) {
		this.location_url = location_url;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setShow_order(String show_order) {
		this.show_order = show_order;
	}

}
