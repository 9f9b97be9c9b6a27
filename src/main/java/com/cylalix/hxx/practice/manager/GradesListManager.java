/*
 * Parses the grade list for a period and expands each grade into two entries that differ only in
 * chooseVolume. paserJSON, the overridden base-class hook, runs paserListJSON only when resultBean
 * has no code.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.GradesBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradesListManager extends
		AbstractWebLoadManager<ResultBean> {

	public GradesListManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}

	/**
	 * Returns null for an empty or invalid response, and also when "data" is missing or empty
	 * rather than giving an empty list. Example: two grades in "data" produce four beans in this
	 * order: grade one with chooseVolume "0", grade one with "1", grade two with "0", grade two
	 * with "1".
	 */
	private List<GradesBean> paserListJSON(String result) {
		LogUtils.d("------根据学段查年级----", result);
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					JSONArray jArray = jObject.optJSONArray("data");
					if (jArray != null && jArray.length() != 0) {
						List<GradesBean> list = new ArrayList<GradesBean>();
						for (int i = 0; i < jArray.length(); i++) {
							// Two separate beans are needed because each list entry carries its
							// own chooseVolume value.
							GradesBean bean1 = new GradesBean();
							GradesBean bean2 = new GradesBean();
							JSONObject object = jArray.optJSONObject(i);
							bean1.setGradeId(object.optString("grade_id"));
							bean1.setGradeName(object.optString("grade_name"));
							bean1.setSortNum(object.optString("sortNum"));
							bean1.setChooseVolume("0");
							list.add(bean1);
							bean2.setGradeId(object.optString("grade_id"));
							bean2.setGradeName(object.optString("grade_name"));
							bean2.setSortNum(object.optString("sortNum"));
							bean2.setChooseVolume("1");
							list.add(bean2);
						}
						return list;
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserListJSON(result));
		}
		return resultBean;
	}
	

}
