/*
 * Parses the "data" array of a volume-list response into VolumeBean objects and attaches the list
 * to the loader's ResultBean. Parsing happens only when the ResultBean carries no code. Each array
 * element maps its id, name, grade and period strings one to one.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.VolumeBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolumListManager extends AbstractWebLoadManager<ResultBean> {

	public VolumListManager(Context context, String url) {
		super(context, url);
	}

	/**
	 * Never returns an empty list. Empty input, a missing or zero-length "data" array, or
	 * malformed JSON all give null.
	 */
	protected List<VolumeBean> paserListJSON(String json) {
		if (!StringUtil.isNullOrEmpty(json)) {
			LogUtils.d("------获取全部册别接口----", json);
			try {
				JSONObject obj = new JSONObject(json);
				if (obj != null) {
					JSONArray array = obj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						List<VolumeBean> list = new ArrayList<VolumeBean>();
						for (int i = 0; i < array.length(); i++) {
							VolumeBean bean = new VolumeBean();
							JSONObject object = array.optJSONObject(i);
							// optString yields "" for absent keys, so missing fields become empty
							// strings, not nulls.
							bean.setVolumeId(object.optString("volume_id"));
							bean.setVolumeName(object.optString("volume_name"));
							bean.setGradeId(object.optString("grade_id"));
							bean.setPeriodsId(object.optString("periods_id"));
							
							list.add(bean);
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
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		// A non-empty code leaves the result untouched and skips parsing; only an empty or null
		// code triggers it.
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserListJSON(json));
		}
		return resultBean;
	}

}
