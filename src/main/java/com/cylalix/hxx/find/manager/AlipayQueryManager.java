/*
 * Turns the server's Alipay payment-parameter response into an AlipayBean and stores it as the
 * ResultBean's result. paserJSON logs the raw response and parses it only when the ResultBean
 * carries no code; otherwise it returns the ResultBean untouched.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.AlipayBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayQueryManager extends AbstractWebLoadManager<ResultBean> {

	public AlipayQueryManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----支付宝支付参数---" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserAlipayQueryListJSON(response));
		}

		return t;
	}

	/**
	 * 解析支付宝支付参数
	 * 
	 * @param response
	 * @return
	 */
	private AlipayBean paserAlipayQueryListJSON(String response) {
		AlipayBean bean = null;
		try {
			if (!StringUtil.isNullOrEmpty(response)) {
				bean = new AlipayBean();

				JSONObject obj = new JSONObject(response);
				if (obj != null) {
					// The empty AlipayBean is created before parsing, so a response without a
					// "data" object, or with invalid JSON, yields that empty bean; only a null or
					// empty response gives null.
					JSONObject dataObj = obj.optJSONObject("data");
					if (dataObj != null) {
						Gson gson = new Gson();
						bean = gson.fromJson(dataObj.toString(), AlipayBean.class);
						// The notify URL is read from the top level of the response, not from
						// inside "data", and is set even when that key is missing.
						bean.setAlipay_app_notify_url(obj.optString("alipay_app_notify_url"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}

}
