/*
 * Loads a student's exam answering data for one paper through the inherited JSON load and parses
 * the reply into an ExamRequestBean.
 */
package com.cylalix.hxx.work.manager;

import com.cylalix.hxx.work.bean.ExamRequestBean;
import com.cylalix.hxx.work.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerDetailManager extends AbstractWebLoadManager<ExamRequestBean> {
	
	public void request(String studentId, String paperId){
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("studentId", studentId);
			jsonObject.put("paperId", paperId);
			String url = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/examstu/exerciseInit");
			
			startWorkJSONObjectLoad(url,jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected ExamRequestBean paserJSON(String string) {
		// Parsing goes through JSONUtils, so this method has no JSONException handling of its own;
		// a null object from it leaves the result null.
		JSONObject json = JSONUtils.stringToJsonObject(string);
		ExamRequestBean bean = null;
		if(json!=null){		
			bean = ExamRequestBean.paserBean(json);
		}
		return bean;
	}
}
