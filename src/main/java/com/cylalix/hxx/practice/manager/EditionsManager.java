/*
 * Parses the list of textbook editions. paserJSON, the overridden base-class hook, runs the parse
 * only when resultBean has no code. paserListJSON then maps each object in the "data" array to an
 * EditionsBean holding its id and name.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.EditionsBean;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取教材版本Manager
 */
public class EditionsManager extends AbstractWebLoadManager<ResultBean> {
		
	public EditionsManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}

	/**
	 * Returns null for an empty string or invalid JSON, and an empty list when "data" is missing
	 * or empty. Unlike some other responses, no "result" field is checked here.
	 */
	private List<EditionsBean> paserListJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					List<EditionsBean> list = new ArrayList<EditionsBean>();
					JSONArray jArray = jObject.optJSONArray("data");
					if (jArray != null && jArray.length() != 0) {
						for (int i = 0; i < jArray.length(); i++) {
							EditionsBean bean = new EditionsBean();
							JSONObject object = jArray.optJSONObject(i);
							bean.setEditionId(object.optString("edition_id"));
							bean.setEditionName(object.optString("edition_name"));
							list.add(bean);
						}
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		// A non-empty code leaves the result unset.
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserListJSON(result));
		}
		return resultBean;
	}
}
