/*
 * Reads the exercise descriptor from a response. paserJSON, the overridden hook, logs the
 * response. When resultBean has no code, it stores a ShowExerciseBean built from the top-level
 * "path", "key" and "periodId" values.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.ShowExerciseBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取练习 题目Manager
 */
public class ShowExerciseManager extends AbstractWebLoadManager<ResultBean> {
	
	public ShowExerciseManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}

	/**
	 * Returns null for an empty or invalid response. Missing fields become empty strings through
	 * optString; they do not make the bean null.
	 */
	private ShowExerciseBean paserShowExerciseBeanJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					ShowExerciseBean bean = new ShowExerciseBean();
					bean.setPath(jObject.optString("path"));
					bean.setKey(jObject.optString("key"));
					bean.setPeriodId(jObject.optString("periodId"));
					return bean;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		LogUtils.d("------获取练习习题----", result);
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserShowExerciseBeanJSON(result));
		}
		return resultBean;
	}
}
