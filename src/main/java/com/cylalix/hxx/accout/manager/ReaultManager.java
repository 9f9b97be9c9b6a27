/*
 * Handles a plain HTTP request whose body needs no parsing: paserJSON only logs the raw body and
 * returns the ResultBean it was given, with no payload set.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

/**
 * @desc 常规的http请求的管理类
 */
public class ReaultManager extends AbstractWebLoadManager<ResultBean> {

	public ReaultManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {

		// 处理返回结果
		LogUtils.d("hxx", "json---" + json);
		return result;
	}
}
