/*
 * Parses the exam info response into an ExamDataBean with the paper's download URL and question
 * count, and stores it as the ResultBean's result.
 */
package com.cylalix.hxx.exam.h5manager;

import android.content.Context;

import com.cylalix.hxx.exam.h5bean.ExamDataBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamInfoManager extends AbstractWebLoadManager<ResultBean> {

	public ExamInfoManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean ret, String json) {
		LogUtils.d("hxx", "examInfo---json---" + json);
		// Parses only when the result has no code yet; otherwise the result is left as it was.
		if (StringUtil.isNullOrEmpty(ret.getCode())) {
			ret.setResult(parseResult(json));
		}
		return ret;
	}

	private ExamDataBean parseResult(String json) {
		ExamDataBean data = null;
		try {
			// The bean is made before parsing, so malformed JSON yields a bean with null fields,
			// while missing keys give "".
			data = new ExamDataBean();
			JSONObject jsonObject = new JSONObject(json);
			data.setExam_down_url(jsonObject.optString(
					ExamDataBean.JEXAM_DOWN_URL, ""));
			data.setQuestions_count(jsonObject.optString(
					ExamDataBean.JQUESTIONS_COUNT, ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

}
