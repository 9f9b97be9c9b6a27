/*
 * Saves a student's answers for an exam paper by turning the position-keyed answer map into a JSON
 * list of question ids and a list of answer strings, then posting both through the inherited load.
 * paserJSON returns the reply text unparsed, or null when it is empty.
 */
package com.cylalix.hxx.work.manager;

import android.text.TextUtils;
import android.util.Log;

import com.cylalix.hxx.work.bean.ExamQuestionBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerManager extends AbstractWebLoadManager<String> {
	
	/**
	 * answerMap is keyed by each question's position in questionBeans as a string ("0", "1", ...),
	 * not by question id, and each value must have the runtime type its question type expects or
	 * the casts below throw.
	 */
	public void send(String studentId, String paperId, HashMap<String, Object> answerMap
			, List<ExamQuestionBean> questionBeans){
		try {
			JSONArray paperQuesIdList = new JSONArray();
			JSONArray paperQuesAnsList = new JSONArray();
			for (int pos = 0; pos < questionBeans.size(); pos++) {
				ExamQuestionBean questionBean = questionBeans.get(pos);
				int type = questionBean.getType();
				String questionId = questionBean.getId();

				Object object = answerMap.get(String.valueOf(pos));
				// Every question id is added whether or not an answer exists for that position.
				paperQuesIdList.put(questionId);
				if(object != null){
					// Type 3 answers are held as String[]; {"a","b"} becomes "a@@b", and a
					// one-element array gets no separator.
					if(type==3){
						/*
						 * 多个答案以@@连接
						 */
						String[] answerArray = (String[]) object;
						StringBuilder str = new StringBuilder();
						for (int j = 0; j < answerArray.length; j++) {
							Log.i("dev", "answerArray["+j+"] = "+answerArray[j]);
							str.append(answerArray[j]);
							if(j != answerArray.length - 1){
								str.append("@@");
							}
						}
						Log.i("dev", "str = "+str);
						paperQuesAnsList.put(str);
					}else{
						/*
						 * 选项下标排序后以逗号连接
						 */
						@SuppressWarnings("unchecked")
						List<Integer> answerList = (List<Integer>) object;
						Integer[] answerArray = answerList.toArray(new Integer[answerList.size()]);
						// Sorting makes the order in which options were picked irrelevant: picks
						// [2, 0] become [0, 2], whose JSONArray text "[0,2]" loses its brackets to
						// give "0,2".
						Arrays.sort(answerArray);
						JSONArray array = new JSONArray();
						
						for (int j = 0; j < answerArray.length; j++) {
							array.put(answerArray[j]);
						}
						String answerStr = array.toString();
						answerStr = answerStr.replace("[", "");
						answerStr = answerStr.replace("]", "");
						paperQuesAnsList.put(answerStr);
					}
				}
			}
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("studentId", studentId);
			jsonObject.put("paperId", paperId);
			jsonObject.put("paperQuesIdList", paperQuesIdList);
			jsonObject.put("paperQuesAnswerList", paperQuesAnsList);
			String url = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/examstu/exerciseSave");
			
			startWorkJSONObjectLoad(url,jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String paserJSON(String string) {
		// Anything other than null or empty text is passed back exactly as received.
		if(TextUtils.isEmpty(string)){
			return null;
		}
		return string;
	}
}
