/*
 * Parses the course-discussion list response into a CourseReviewListBean and sets it as the
 * ResultBean's result, but only when the ResultBean has no code.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.CourseReviewListBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class CourseReviewManager extends AbstractWebLoadManager<ResultBean> {

	public CourseReviewManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----课程讨论列表接口---" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserCourseReviewListJSON(response));
		}

		return t;
	}

	/**
	 * 解析课程讨论列表数据
	 * 
	 * @param response
	 * @return
	 */
	private CourseReviewListBean paserCourseReviewListJSON(String response) {
		CourseReviewListBean bean = null;

		// Gson maps the whole response body onto CourseReviewListBean, with no unwrapping of a
		// nested object; a null or empty response leaves the result null.
		if (!StringUtil.isNullOrEmpty(response)) {

			Gson gson = new Gson();
			bean = gson.fromJson(response, CourseReviewListBean.class);

		}

		return bean;
	}
}
