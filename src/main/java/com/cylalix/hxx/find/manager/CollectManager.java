/*
 * Handles the response of a collect request: paserJSON only logs the raw response and returns the
 * ResultBean unchanged, never setting a result.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;

public class CollectManager extends AbstractWebLoadManager<ResultBean> {

	public CollectManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "---返回---" + response);

		return t;
	}

}
