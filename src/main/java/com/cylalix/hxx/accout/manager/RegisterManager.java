/*
 * Handles the registration request: paserJSON writes the raw response to the debug log and returns
 * the ResultBean it received without setting a payload, keeping whatever the base class filled in.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

/**
 * @desc 常规的http请求的管理类
 */
public class RegisterManager extends AbstractWebLoadManager<ResultBean> {

	public RegisterManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	// 子类重写方法
	protected ResultBean paserJSON(ResultBean result, String json) {

		// 处理返回结果
		LogUtils.d("hxx", "--注册--" + json);
		return result;
	}
}
