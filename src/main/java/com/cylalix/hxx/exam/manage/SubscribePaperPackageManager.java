/*
 * Loads a web response into a ResultBean through the shared load manager; parsing only logs the
 * raw JSON and returns the bean it was given, unchanged.
 */
package com.cylalix.hxx.exam.manage;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class SubscribePaperPackageManager extends AbstractWebLoadManager<ResultBean> {

	public SubscribePaperPackageManager(Context context, String URL) {
		super(context, URL);
	}
	
	@Override
	protected ResultBean paserJSON(ResultBean resultBean,String json) {
		LogUtils.d("hxx", "---返回---" + json);
		return resultBean;
	}

}
