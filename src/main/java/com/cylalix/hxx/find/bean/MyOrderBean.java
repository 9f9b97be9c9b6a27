/*
 * Holds one page of orders as page number, total pages and an OrderBean list. It has getters only,
 * with no setters or constructor.
 */
package com.cylalix.hxx.find.bean;

import java.util.List;

/**
 * 我的订单分页列表
 */
public class MyOrderBean {

	private int page;
	private int totalPage;
	private List<OrderBean> data;

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<OrderBean> getData() {
		return data;
	}

}
