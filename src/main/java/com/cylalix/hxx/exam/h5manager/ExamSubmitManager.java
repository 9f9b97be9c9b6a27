/*
 * Handles the exam submission response: paserJSON logs the body and, when the result has no code,
 * stores an ExamSubmitBean read from its "code" and "massage" keys.
 */
package com.cylalix.hxx.exam.h5manager;

import android.content.Context;

import com.cylalix.hxx.exam.h5bean.ExamSubmitBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamSubmitManager extends AbstractWebLoadManager<ResultBean> {

	public ExamSubmitManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean ret, final String json) {
		LogUtils.d("hxx", "提交接口----" + json);
		if (StringUtil.isNullOrEmpty(ret.getCode())) {
			ret.setResult(parseResult(json));
		}
		return ret;
	}

	private ExamSubmitBean parseResult(String json) {
		ExamSubmitBean data = null;
		try {

			// An empty or null body gives a null result; malformed JSON gives a bean whose fields
			// stay null, and missing keys give "".
			if (!StringUtil.isNullOrEmpty(json)) {
				data = new ExamSubmitBean();
				JSONObject jsonObject = new JSONObject(json);
				data.setCode(jsonObject.optString("code"));
				data.setMassage(jsonObject
						.optString("massage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
}
