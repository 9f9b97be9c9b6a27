/*
 * Handles the verification code request by logging the raw response and returning the ResultBean
 * unchanged, so no payload is parsed from the body.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class VerificationCodeWebManager extends
		AbstractWebLoadManager<ResultBean> {

	public VerificationCodeWebManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean result, String json) {

		// 处理返回结果
		LogUtils.d("hxx", "--获取验证码--" + json);
		return result;
	}
}
