/*
 * Turns the all-grades response into InitClassBean items with grade id and name from each "data"
 * element, attached only when the response code is null or empty.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGradeManager extends AbstractWebLoadManager<ResultBean> {
	public AllGradeManager(Context context, String url) {
		super(context, url);
	}
	/**
	 * Every failure path returns null: empty json, a missing or zero-length "data" array, or text
	 * that is not a JSON object. Missing fields in an element become empty strings through
	 * optString.
	 */
	private List<InitClassBean> paserListJSON(String json) {
		if (!StringUtil.isNullOrEmpty(json)) {
			JSONObject obj;
			try {
				LogUtils.d("hxx", "获取全部年级"+json);
				obj = new JSONObject(json);
				if(obj!=null){
					JSONArray jArray = obj.optJSONArray("data");
					if(jArray==null||jArray.length()==0){
						return null;
					}
					List<InitClassBean> list = new ArrayList<InitClassBean>();
					for(int i=0;i<jArray.length();i++){
						InitClassBean bean = new InitClassBean();
						JSONObject object = jArray.optJSONObject(i);
						bean.setGradeId(object.optString("grade_id"));
						bean.setGradeName(object.optString("grade_name"));
						list.add(bean);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	
	/**
	 * Callers must null-check the result, because paserListJSON reports failure that way.
	 */
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserListJSON(json));
		}
		return resultBean;
	}

}
