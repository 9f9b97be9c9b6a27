/*
 * Parses the my-collections list response by hand with org.json rather than Gson. paserJSON calls
 * parseJson only when the ResultBean has no code; parseJson reads the paging numbers from the
 * top-level object and passes the "data" array to parseData, which builds one CourseBean per
 * element.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.MyCollectBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectManager extends AbstractWebLoadManager<ResultBean> {

	public MyCollectManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "我的收藏列表--" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(parseJson(response));
		}
		return t;
	}

	private MyCollectBean parseJson(String json) {
		MyCollectBean bean = null;
		try {
			if (!StringUtil.isNullOrEmpty(json)) {
				// The bean is created before parsing, so invalid JSON yields an empty
				// MyCollectBean; only a null or empty string gives null.
				bean = new MyCollectBean();
				JSONObject obj = new JSONObject(json);
				if (obj != null) {
					bean.setData(parseData(obj.optJSONArray("data")));
					// optInt yields 0 when a paging field is missing or not numeric.
					bean.setPage(obj.optInt("page"));
					bean.setPageSize(obj.optInt("pageSize"));
					bean.setTotalPage(obj.optInt("totalPage"));
					bean.setTotalRecord(obj.optInt("totalRecord"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}

	private List<CourseBean> parseData(JSONArray array) {
		List<CourseBean> list = null;
		// A missing "data" array returns null rather than an empty list; if an element is not an
		// object, the loop stops there and the courses read so far are kept.
		if (array != null) {
			try {
				list = new ArrayList<CourseBean>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					CourseBean bean = new CourseBean();
					bean.setCourse_code(obj.optString("course_code"));
					bean.setCourse_id(obj.optString("course_id"));
					bean.setCourse_name(obj.optString("course_name"));
					bean.setImg_path(obj.optString("img_path"));
					bean.setPurchase_number(obj.optString("purchase_number"));
					bean.setVideo_count(obj.optString("video_count"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

}
