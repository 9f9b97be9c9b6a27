/*
 * Reads practice statistics from the "data" object of the response into a TotalNoteBean, which is
 * attached to the ResultBean only when its code is reported empty.
 */
package com.cylalix.hxx.practicenew.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.TotalNoteBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalNoteBeanManager extends AbstractWebLoadManager<ResultBean> {

	
	public TotalNoteBeanManager(Context context, String data_url) {
		super(context, data_url);
	}
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "------查询用户做题统计信息----" + json);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserTotalNoteJSON(json));
		}
		return resultBean;
	}
	/**
	 * The bean is created up front but returned only when a data object exists; empty text,
	 * invalid JSON or a missing data key all yield null. The four values are kept as strings, and
	 * a missing key gives the optString empty default.
	 */
	private TotalNoteBean paserTotalNoteJSON(String json) {
		TotalNoteBean bean = new TotalNoteBean();
		if (!StringUtil.isNullOrEmpty(json)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				if (obj != null) {
					JSONObject dataObject = obj.optJSONObject("data");
					if (dataObject != null) {
						bean.setTotalNumber(dataObject.optString("totalNumber"));
						bean.setRightrate(dataObject.optString("rightrate"));
						bean.setDefeatNumber(dataObject.optString("defeatNumber"));
						bean.setDayNumber(dataObject.optString("dayNumber"));
						return bean;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	

}
