/*
 * Handles the response to a request that adds a video record: paserJSON only logs the raw response
 * and returns resultBean unchanged, with no parsed result set.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class EditionAddManager extends
		AbstractWebLoadManager<ResultBean> {
	
	public EditionAddManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		LogUtils.d("hxx", "---添加视频记录---"+result);
		
		return resultBean;
	}
}
