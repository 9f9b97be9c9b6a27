/*
 * Web load manager whose parse step only logs the raw response body and returns the ResultBean it
 * was given, unchanged.
 */
package com.cylalix.hxx.task.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class DisplayTaskManager extends AbstractWebLoadManager<ResultBean> {

	public DisplayTaskManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "---返回---"+json);
		return resultBean;
	}



}
