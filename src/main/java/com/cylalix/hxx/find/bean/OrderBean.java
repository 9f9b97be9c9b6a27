/*
 * Holds one order as shown in an order list: name, validity, list and discounted prices, order
 * code, payment status, image path, course id and creation time. It is Serializable, so a whole
 * order can be passed on through Java serialization. Only img_path can be changed after the object
 * is filled.
 */
package com.cylalix.hxx.find.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderBean implements Serializable {

	private String order_name;
	private String useful_life;
	private String order_price;
	private String takeoff_price;
	private String order_code;
	private String pay_status;
	private String img_path;
	private String course_id;
	/**
	 * Unlike every other field, created_time is a long rather than a string, and this code does
	 * not fix its unit.
	 */
	private long created_time;

	public String getOrder_name() {
		return order_name;
	}

	public String getUseful_life() {
		return useful_life;
	}

	public String getOrder_price() {
		return order_price;
	}

	public String getTakeoff_price() {
		return takeoff_price;
	}

	public String getOrder_code() {
		return order_code;
	}

	public String getPay_status() {
		return pay_status;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getCourse_id() {
		return course_id;
	}

	public long getCreated_time() {
		return created_time;
	}

}
