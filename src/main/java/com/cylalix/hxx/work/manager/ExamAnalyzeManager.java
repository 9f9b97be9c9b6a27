/*
 * Requests the analysis detail of one student's exam paper and turns the reply into an
 * ExamRequestAnalyzeBean. request builds the JSON body and hands it to the inherited
 * startWorkJSONObjectLoad, and the reply text is later handed to paserJSON.
 */
package com.cylalix.hxx.work.manager;

import android.text.TextUtils;

import com.cylalix.hxx.work.bean.ExamRequestAnalyzeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnalyzeManager extends AbstractWebLoadManager<ExamRequestAnalyzeBean> {
	
	public void request(String studentId, String paperId){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("studentId", studentId);
			jsonObject.put("paperId", paperId);
			// returnAnaly is always sent as 1 by this manager.
			jsonObject.put("returnAnaly", 1);
			String url = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/exampublish/analyzeDetail");
			startWorkJSONObjectLoad(url, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ExamRequestAnalyzeBean paserJSON(String string) {
		// Null or empty text, and text that fails to parse as JSON, both give null rather than an
		// exception.
		if(TextUtils.isEmpty(string)){
			return null;
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jsonObject!=null){
			return ExamRequestAnalyzeBean.paserBean(jsonObject);
		}
		return null;
	}
}
