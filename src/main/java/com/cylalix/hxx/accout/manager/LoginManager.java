/*
 * Parses the login response into a Login111Bean whose contents depend on the "result" string. A
 * result of "301000" yields the platform list, with code, name, URL, login URL and encryption for
 * each entry. Any other result yields the message, session id and user type instead.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.accout.bean.Login111Bean;
import com.cylalix.hxx.accout.bean.Platbean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends AbstractWebLoadManager<ResultBean> {
	public LoginManager(Context context, String paramString) {
		super(context, paramString);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		// The bean is attached only when the response code is null or empty; a JSON error is
		// logged and leaves the result unset.
		LogUtils.d("HXX", "json = " + json);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				String result = obj.optString("result");
				// The two branches fill different fields, so callers must check the result string
				// before reading the platform list or the session id. A missing or empty
				// "platList" still gives an empty list rather than null.
				if ("301000".equals(result)) {
					List<Platbean> platList = new ArrayList<Platbean>();
					JSONArray array = obj.optJSONArray("platList");
					if (array != null && array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.optJSONObject(i);
							Platbean platbean = new Platbean();
							platbean.setPlatformCode(jObject.optString("platformCode"));
							platbean.setPlatformName(jObject.optString("platformName"));
							platbean.setPlatformUrl(jObject.optString("platformUrl"));
							platbean.setLoginUrl(jObject.optString("loginUrl"));
							platbean.setEncryption(jObject.optString("encryption"));
							platList.add(platbean);
						}
					}
					Login111Bean mLogin111Bean = new Login111Bean();
					mLogin111Bean.setResult(result);
					mLogin111Bean.setPlatlist(platList);
					resultBean.setResult(mLogin111Bean);
				} else {
					Login111Bean mLogin111Bean = new Login111Bean();
					mLogin111Bean.setResult(result);
					mLogin111Bean.setMsg(obj.optString("msg"));
					mLogin111Bean.setSessionId(obj.optString("sessionId"));
					mLogin111Bean.setUsertype(obj.optString("usertype"));
					resultBean.setResult(mLogin111Bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return resultBean;
	}

}
