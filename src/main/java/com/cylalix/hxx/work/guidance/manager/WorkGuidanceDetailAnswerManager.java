/*
 * Posts a user's answer to a guidance to a single endpoint, in one of two forms. The first form is
 * free text plus a JSON array of attached files. The second is a list of per-question answers
 * built from a map keyed by question position. Both forms start the load through
 * startWorkJSONObjectLoad, and paserJSON maps the reply into a WorkResponse with Gson.
 */
package com.cylalix.hxx.work.guidance.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.guidance.bean.WorkResponse;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGuidanceDetailAnswerManager extends AbstractWebLoadManager<WorkResponse> {

	public void addAnswer(String guidanceId,String userId,String userName,String answerContent,JSONArray fileList) {
		try {
			JSONObject data = new JSONObject();
			data.put("guidanceId", guidanceId);
			data.put("userId", userId);
			data.put("userName", userName);
			// Empty or null text leaves the key out of the body entirely rather than sending an
			// empty value.
			if(!TextUtils.isEmpty(answerContent)){
				data.put("answerContent", answerContent);
			}
			// The fileList key is only sent when a file array is given.
			if(fileList != null){
				data.put("fileList", fileList);
			}
			
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/guidance/addAnswer"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected WorkResponse paserJSON(String data) {
		if (TextUtils.isEmpty(data)){
			return null;
		}
		WorkResponse response;
		try{
			Gson gson = new Gson();
			// Any Gson failure is swallowed and returns null, the same result as an empty reply.
			response = gson.fromJson(data,WorkResponse.class);
		}catch(Exception e){
			response = null;
		}
		return response;
	}

	/**
	 * The answers map is keyed by the question's list position as a string ("0", "1", ...), not by
	 * question id. Questions with no entry are skipped. Type 3 expects a String[] value; every
	 * other type expects a List<Integer>.
	 */
	public void addAnswer(String guidanceId, String userId, String userName,
			HashMap<String, Object> answers, List<ExamQuestionBean> questionList) {
		
		try {
			JSONArray array = new JSONArray();
			for(int position=0;position<questionList.size();position++){
				ExamQuestionBean question = questionList.get(position);
				int type = question.getType();
				String questionId = question.getId();
				Object object = answers.get(String.valueOf(position));
				if(object != null){
					JSONObject answerObject = new JSONObject();
					answerObject.put("questionId", questionId);
					if(type==3){
						// Text parts are joined with "@@" and no trailing separator, so {"a", "b"}
						// becomes "a@@b".
						String[] strs = ((String[]) object);
						StringBuilder str = new StringBuilder();
						for(int j=0;j<strs.length;j++){
							Log.i("peng","answerArray["+j+"] = "+strs[j]);
							str.append(strs[j]);
							if(j!=strs.length-1){
								str.append("@@");
							}
						}
						Log.i("peng","str = "+str);
						answerObject.put("answers", str);
					}else{
						List<Integer> lists = (List<Integer>) object;
						Integer[] answerArray = (Integer[]) lists.toArray(new Integer[lists.size()]); 
						// Sorting makes the result independent of the order in which options were
						// picked: [2, 0] becomes [0, 2], then "[0,2]" as JSON, and finally "0,2"
						// once the brackets are stripped.
						Arrays.sort(answerArray);
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < answerArray.length; i++) {
							jsonArray.put(answerArray[i]);
						}
						String substring = jsonArray.toString();
						substring = substring.replace("[", "");
						substring = substring.replace("]", "");
						answerObject.put("answers", substring);
					}
					array.put(answerObject);
				}
			}
			
			// If no question has an entry, questionAnswers is sent as an empty array.
			JSONObject data = new JSONObject();
			data.put("guidanceId", guidanceId);
			data.put("userId", userId);
			data.put("userName", userName);

			if(array != null){
				data.put("questionAnswers", array);
			}
			
			startWorkJSONObjectLoad(com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/guidance/addAnswer"), data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
