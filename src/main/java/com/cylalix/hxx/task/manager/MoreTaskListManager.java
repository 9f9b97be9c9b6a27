/*
 * Web load manager for the hidden task list. It logs the raw response and, when the ResultBean
 * carries no code, parses the JSON with Gson into a MoreTaskListBean and stores it as the result.
 */
package com.cylalix.hxx.task.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.task.bean.MoreTaskListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

/**
 * 11.4.16. 隐藏的任务列表接口
 */
public class MoreTaskListManager extends AbstractWebLoadManager<ResultBean> {

	public MoreTaskListManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "-----11.4.16.\t隐藏的任务列表接口----"+json);
		// A null or empty code counts as success; any non-empty code leaves the result untouched.
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserTaskListJSON(json));
		}
		return resultBean;
	}

	/**
	 * Returns null for null or empty JSON, and builds a new Gson instance on each call.
	 */
	private MoreTaskListBean paserTaskListJSON(String json) {
		MoreTaskListBean bean = null;
		if (!StringUtil.isNullOrEmpty(json)) {
			Gson gson = new Gson();
			bean = gson.fromJson(json, MoreTaskListBean.class);
		}
		return bean;
	}

}
