/*
 * Parses the multi-condition order query response into a MyOrderBean and sets it as the
 * ResultBean's result, but only when the ResultBean has no code.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.MyOrderBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class MyOrederManager extends AbstractWebLoadManager<ResultBean> {

	public MyOrederManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----多条件查询订单---" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserMyOrderJSON(response));
		}

		return t;
	}

	/**
	 * 解析订单列表数据
	 * 
	 * @param response
	 * @return
	 */
	private MyOrderBean paserMyOrderJSON(String response) {
		MyOrderBean bean = null;

		// Gson maps the whole response body onto MyOrderBean; a null or empty response leaves the
		// result null.
		if (!StringUtil.isNullOrEmpty(response)) {
			Gson gson = new Gson();
			bean = gson.fromJson(response, MyOrderBean.class);

		}

		return bean;
	}
}
