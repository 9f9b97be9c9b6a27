/*
 * Turns a video-detail JSON response into a VideoStudyBean and stores it as the ResultBean result
 * for the base web loader. Fields are copied from the "data" object only when "result" is
 * "000000". Any other result code gives an empty bean. Empty input or malformed JSON gives null.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayManager extends AbstractWebLoadManager<ResultBean> {

	public VideoPlayManager(Context context, String url) {
		super(context, url);
	}

	
	
	/**
	 * An empty bean means a non-success code or a missing "data" object. Null means empty input or
	 * a JSON syntax error, so callers must handle both.
	 */
	protected VideoStudyBean paserVideoStudyBeanJSON(String json) {
		if (!StringUtil.isNullOrEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				if (obj != null) {
					VideoStudyBean bean = new VideoStudyBean();
					String result = obj.optString("result");
					if("000000".equals(result)){
						JSONObject jObject = obj.optJSONObject("data");
						// A success response without a "data" object yields an empty bean.
						if (jObject == null) {
							return bean;
						}
						bean.setQ_id(jObject.optString("resId"));
						bean.setQ_video_url(jObject.optString("previewUrl"));
						bean.setQ_vedio_image_url(jObject.optString("thumbnailUrl"));
						bean.setKnowledge_name(jObject.optString("title"));
						//时间
						String sDt  = jObject.optString("createTime");
						// The pattern parses in the device's default time zone. A missing
						// "createTime" becomes "" through optString, fails to parse, and leaves
						// the bean's time unset.
						SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						   try {
							Date dt2 = sdf.parse(sDt);
							// Time is stored as epoch milliseconds in decimal text, not in the
							// server's format.
							bean.setTime(String.valueOf(dt2.getTime()));
						} catch (ParseException e) { 
							e.printStackTrace();
						}	
					}
					return bean;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		// The result is always overwritten, possibly with null, whatever the ResultBean already
		// holds.
		resultBean.setResult(paserVideoStudyBeanJSON(json));
		return resultBean;
	}

}
