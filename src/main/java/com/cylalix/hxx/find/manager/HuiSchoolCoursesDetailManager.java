/*
 * Parses the course-detail response into a CourseDetailBean and sets it as the ResultBean's
 * result, but only when the ResultBean has no code.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.CourseDetailBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class HuiSchoolCoursesDetailManager extends AbstractWebLoadManager<ResultBean> {

	public HuiSchoolCoursesDetailManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----课程详情接口----" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserCourseDetailJSON(response));
		}

		return t;
	}

	/**
	 * 解析课程详情数据
	 * 
	 * @param response
	 * @return
	 */
	private CourseDetailBean paserCourseDetailJSON(String response) {
		CourseDetailBean bean = null;

		// Gson maps the whole response body onto CourseDetailBean; a null or empty response leaves
		// the result null.
		if (!StringUtil.isNullOrEmpty(response)) {

			Gson gson = new Gson();
			bean = gson.fromJson(response, CourseDetailBean.class);

		}

		return bean;
	}
}
