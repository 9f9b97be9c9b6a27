/*
 * Turns a report response into a ResultsReportBean. When resultbean carries no code, the JSON's
 * data object is passed to Gson and the bean, possibly null, is stored as the result.
 */
package com.cylalix.hxx.reporting.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.reporting.bean.ResultsReportBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsReportManager extends AbstractWebLoadManager<ResultBean> {

	public ResultsReportManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultbean, String json) {
		if(StringUtil.isNullOrEmpty(resultbean.getCode())){
			resultbean.setResult(parseResultsReport(json));
		}
		return resultbean;
	}

	/**
	 * Returns null when json is null, has no data object, or is not valid JSON; the raw text is
	 * logged first.
	 */
	private ResultsReportBean parseResultsReport(String json) {
		LogUtils.d("------报告----", json);
		ResultsReportBean data = null;
		JSONObject jsonData = null;
		if (json != null) {
			Gson gson = new Gson();
			try {
				jsonData = new JSONObject(json);
				JSONObject dataobj = jsonData.optJSONObject("data");
				if (dataobj != null) {
					// Gson maps the re-serialised data object by name, so ResultsReportBean and
					// its nested types must match the JSON keys exactly.
					data = gson.fromJson(dataobj.toString(),
							ResultsReportBean.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

}
