/*
 * Parses the advertising response into AdBean items, one image URL per element of the "data"
 * array, and saves the raw JSON to preferences under "addata" before parsing.
 */
package com.cylalix.hxx.accout.manager;

import android.content.Context;

import com.cylalix.hxx.bean.AdBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWebManager extends AbstractWebLoadManager<ResultBean> {

	public AdWebManager(Context context, String paramString) {
		super(context, paramString);
	}
	
	/**
	 * Returns a list and never null: empty json, a missing or empty "data" array, or text that is
	 * not a JSON object all give an empty list. The "addata" save happens first, so even
	 * unparsable text is stored.
	 */
	private List<AdBean> paserListJSON(String json) {
		List<AdBean> mentity = new ArrayList<AdBean>();
		if (!StringUtil.isNullOrEmpty(json)) {
			LogUtils.d("HXX", "AdWebManager = "+json);
			PreferenceUtils.getInstance().SetSettingString("addata", json);
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				if(obj!=null){
					JSONArray jArray = obj.optJSONArray("data");
					if(jArray==null||jArray.length()==0){
						return mentity;
					}
					for(int i=0;i<jArray.length();i++){
						AdBean mAdBean = new AdBean();
						JSONObject jsonObject = jArray.optJSONObject(i);
						mAdBean.setImg(jsonObject.optString("pic_url"));
						mentity.add(mAdBean);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mentity;
	}
	/**
	 * Parsing runs only when the response code is null or empty; otherwise setResult is not called
	 * here.
	 */
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserListJSON(json));
		}
		return resultBean;
	}


}
