/*
 * Parses the response to a submitted practice. Each entry of the "data.question" array becomes a
 * PracticeResultBean with its question id, right flag and position. The entries are stored,
 * together with the top-level "path", in one PracticeResultAllBean. paserJSON runs the parse only
 * when resultBean has no code.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.PracticeResultAllBean;
import com.cylalix.hxx.practice.bean.PracticeResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeResultManager extends AbstractWebLoadManager<ResultBean> {

	public PracticeResultManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}
	/**
	 * Returns null for an empty or invalid response or a missing "data" object. A missing or empty
	 * "question" array still yields a bean, with an empty list.
	 */
	private PracticeResultAllBean paserResultJSON(String result) {
		JSONObject jObject;
		if (!StringUtil.isNullOrEmpty(result)) {
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					PracticeResultAllBean bean = new PracticeResultAllBean();
					JSONObject data=jObject.optJSONObject("data");
					// A missing "data" object yields no result.
					if(data==null){
						return null;
					}
					JSONArray arrayObject=data.optJSONArray("question");
					List<PracticeResultBean> list = new ArrayList<PracticeResultBean>();
					if(arrayObject!=null&&arrayObject.length()>0){
						for(int i=0;i<arrayObject.length();i++){
							PracticeResultBean bean1 = new PracticeResultBean();
							JSONObject object = arrayObject.optJSONObject(i);
							bean1.setQuesId(object.optString("quesId"));
							bean1.setIsRight(object.optString("isRight"));
							// The index is 1-based and follows array order, so the third question
							// gets "3".
							bean1.setIndex(""+(i+1));
							list.add(bean1);
						}
					}
					bean.setmPracticeResultlist(list);
					// "path" is read from the top-level object, not from "data".
					bean.setPath(jObject.optString("path"));
					return bean;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
		
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean,String result) {
		LogUtils.d("hxx", "-------练习提交答案-------"+result);
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserResultJSON(result));
		}
		return resultBean;
	}
}
