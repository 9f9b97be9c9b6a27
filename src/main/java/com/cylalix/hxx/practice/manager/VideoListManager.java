/*
 * Parses a video product list. When the "result" field equals "000000", each entry of
 * "data.productList" becomes a VideoBean. paserJSON, the overridden hook, stores the list or null
 * without a code check.
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.VideoBean;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoListManager extends AbstractWebLoadManager<ResultBean> {


	public VideoListManager(Context context, String serverUrl) {
		super(context, serverUrl);
	}


	/**
	 * Returns null for an empty or invalid response, any other result code, a missing "data" or an
	 * empty productList. Callers therefore get either null or a non-empty list.
	 */
	protected List<VideoBean> paserListJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					String resultCode = jObject.optString("result");
					if ("000000".equals(resultCode)) {
						JSONObject object = jObject.optJSONObject("data");
						// A missing "data" object is treated like a missing product list.
						JSONArray jArray = object != null ? object.optJSONArray("productList") : null;
						if (jArray != null && jArray.length() > 0) {
							List<VideoBean> list = new ArrayList<VideoBean>();
							for (int i = 0; i < jArray.length(); i++) {
								VideoBean bean = new VideoBean();
								object = jArray.optJSONObject(i);
								bean.setProductCode(object
										.optString("productCode"));
								bean.setProductName(object
										.optString("productName"));
								bean.setCreateTime(object
										.optString("createTime"));
								bean.setImageUrl(object.optString("imageUrl"));
								bean.setThumbnailUrl(object
										.optString("thumbnailUrl"));
								JSONArray resArray = object
										.optJSONArray("resIdList");
								// Only the first id in "resIdList" is kept; when the array is
								// missing or empty, the resId setter is not called.
								if (resArray != null
										&& resArray.length() != 0) {
									bean.setResId(resArray.optString(0));
								}
								bean.setFid(object.optString("fid"));
								// viewCount becomes 0 when absent, through optInt.
								bean.setViewCount(object.optInt("viewCount"));
								bean.setChapterId(object.optString("chapterId"));
								bean.setChapterName(object
										.optString("chapterName"));
								list.add(bean);
							}
							return list;
						}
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
		resultBean.setResult(paserListJSON(result));
		return resultBean;
	}

}
