/*
 * Deserialises the response with Gson into a PeriodChapterBean, whose periodChapterList field
 * takes the JSON key of the same name; Gson ignores any other top-level keys.
 */
package com.cylalix.hxx.practicenew.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practicenew.bean.PeriodChapterBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class QueryPSEVManager extends AbstractWebLoadManager<ResultBean> {

	public QueryPSEVManager(Context context, String data_url) {
		super(context, data_url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "学段、学科、教材、册别四级联动json = " + json);
		// The mapping runs only when the result code is reported empty; otherwise no result is
		// set.
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			Gson gson = new Gson();
			PeriodChapterBean mPeriodChapterBean = gson.fromJson(json, PeriodChapterBean.class);
			resultBean.setResult(mPeriodChapterBean);
		}
		return resultBean;
	}
}
