/*
 * Parses one page of video history. The top-level paging fields go into a VideoStudyListBean, and
 * each "data" entry becomes a VideoStudyBean. paserJSON, the overridden hook, logs the response
 * and parses it only when resultBean has no code.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.VideoStudyListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频记录查询
 */
public class QueryVideoHistoryListManager extends AbstractWebLoadManager<ResultBean> {


	public QueryVideoHistoryListManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}


	/**
	 * Returns null only for an empty or invalid response. Paging values become 0 when absent,
	 * because optInt returns 0 for missing keys.
	 */
	private VideoStudyListBean paserVideoStudyListJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					VideoStudyListBean bean = new VideoStudyListBean();
					bean.setCurrentPage(jObject.optInt("page"));
					bean.setShowCount(jObject.optInt("pageSize"));
					bean.setTotalPage(jObject.optInt("totalPage"));
					bean.setTotalResult(jObject.optInt("totalRecord"));
					
					JSONArray array=jObject.optJSONArray("data");
					// For a missing or empty "data" array the list setter is never called.
					if(array!=null&&array.length()!=0){
						List<VideoStudyBean> list = new ArrayList<VideoStudyBean>();
						for(int i=0;i<array.length();i++){
							VideoStudyBean mVideoStudyBean=new VideoStudyBean();
							JSONObject object=array.optJSONObject(i);
							// Fields map across names: "video_title" becomes the knowledge name
							// and "update_date" the time.
							mVideoStudyBean.setQ_id(object.optString("video_id"));
							mVideoStudyBean.setQ_video_url(object.optString("video_url"));
							mVideoStudyBean.setQ_vedio_image_url(object.optString("video_image_url"));
							mVideoStudyBean.setKnowledge_name(object.optString("video_title"));
							mVideoStudyBean.setTime(object.optString("update_date"));
							list.add(mVideoStudyBean);
						}
						bean.setmVideoStudyList(list);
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
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		LogUtils.d("hxx", "-----视频记录----"+result);
		if(StringUtil.isNullOrEmpty(resultBean.getCode())){
			resultBean.setResult(paserVideoStudyListJSON(result));
		}
		return resultBean;
	}
}
