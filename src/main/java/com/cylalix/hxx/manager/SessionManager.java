/*
 * Parses the session heartbeat reply by logging the raw body and, when the result bean carries no
 * code, storing the whole response text as its result before returning that same bean.
 */
package com.cylalix.hxx.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class SessionManager extends AbstractWebLoadManager<ResultBean> {

	public SessionManager(Context context, String url) {
		super(context, url);
	}
	
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String webResponse) {
		LogUtils.d("hxx", "维持心跳---" + webResponse);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(webResponse);
		}
		return resultBean;
	}

}
