/*
 * Sends a web request for the given URL through AbstractWebLoadManager, logs the raw response text
 * under the "hxx" tag and returns the passed ResultBean unchanged.
 */
package com.cylalix.hxx.markexampapers.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class SubmitExaminesScoreNewManager extends AbstractWebLoadManager<ResultBean> {

	public SubmitExaminesScoreNewManager(Context context, String mUrl) {
		super(context, mUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean json, String result) {
		LogUtils.d("hxx", "---提交批阅--" + result);
		return json;
	}
}
