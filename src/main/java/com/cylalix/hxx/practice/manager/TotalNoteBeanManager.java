/*
 * Parses the user's answering statistics. paserJSON, the overridden hook, logs the response. When
 * resultBean has no code, it stores a TotalNoteBean filled from the "data" object.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.TotalNoteBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询用户做题统计信息Manager
 */
public class TotalNoteBeanManager extends
		AbstractWebLoadManager<ResultBean> {

	public TotalNoteBeanManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		LogUtils.d("hxx", "------查询用户做题统计信息----"+result);
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserTotalNoteJSON(result));
		}
		return resultBean;
	}

	/**
	 * The bean is created up front but returned only when "data" exists; an empty or invalid
	 * response, or a missing "data", gives null. All four values are kept as the strings sent.
	 */
	private TotalNoteBean paserTotalNoteJSON(String result) {
		TotalNoteBean bean = new TotalNoteBean();
		JSONObject jObject;
		if (!StringUtil.isNullOrEmpty(result)) {
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {		
					JSONObject data=jObject.optJSONObject("data");
					if(data!=null){
						bean.setTotalNumber(data.optString("totalNumber"));
						bean.setRightrate(data.optString("rightrate"));
						bean.setDefeatNumber(data.optString("defeatNumber"));	
						bean.setDayNumber(data.optString("dayNumber"));	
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
