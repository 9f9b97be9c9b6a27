/*
 * A MoreTaskBean with one added boolean flag, read through isFlag and written through setFlag,
 * which starts false.
 */
package com.cylalix.hxx.fragment.bean;

import com.cylalix.hxx.task.bean.MoreTaskBean;

/**
 * 首页考试任务
 */
public class TasksBean extends MoreTaskBean {

	private boolean flag;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
