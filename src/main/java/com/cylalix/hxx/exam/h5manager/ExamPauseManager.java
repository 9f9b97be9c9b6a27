/*
 * Handles the exam pause response; paserJSON logs the raw body and returns the ResultBean as
 * received, setting no result.
 */
package com.cylalix.hxx.exam.h5manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

public class ExamPauseManager extends AbstractWebLoadManager<ResultBean> {

	public ExamPauseManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean ret, final String json) {
		LogUtils.d("hxx", "暂停接口----" + json);
		if (StringUtil.isNullOrEmpty(ret.getCode())) {

		}
		return ret;
	}
}
