/*
 * Parses the place-order response by taking its nested "order" object and mapping it with Gson
 * onto an OrderBean, which becomes the ResultBean's result. Parsing runs only when the ResultBean
 * has no code.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.OrderBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderManager extends AbstractWebLoadManager<ResultBean> {

	public CreateOrderManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----统一下单---" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserCreateOrderJSON(response));
		}

		return t;
	}

	/**
	 * 解析下单返回的订单数据
	 * 
	 * @param response
	 * @return
	 */
	private OrderBean paserCreateOrderJSON(String response) {
		// Stays null unless a valid "order" object is found, so callers must handle a null result.
		OrderBean bean = null;

		// A null or empty response, or one that is not valid JSON, leaves the result null; the
		// JSONException is only printed.
		if (!StringUtil.isNullOrEmpty(response)) {
			Gson gson = new Gson();

			try {
				JSONObject jsonobj = new JSONObject(response);
				// optJSONObject returns null when "order" is missing or not an object, so the bean
				// is parsed only when it is present.
				JSONObject orderobj = jsonobj.optJSONObject("order");
				if (orderobj != null) {
					bean = gson.fromJson(orderobj.toString(), OrderBean.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return bean;
	}
}
