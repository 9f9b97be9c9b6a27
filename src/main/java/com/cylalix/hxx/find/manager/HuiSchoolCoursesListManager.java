/*
 * Parses the course search and course selection list response into a CourseListBean and sets it as
 * the ResultBean's result, but only when the ResultBean has no code.
 */
package com.cylalix.hxx.find.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.hxx.find.bean.CourseListBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

public class HuiSchoolCoursesListManager extends AbstractWebLoadManager<ResultBean> {

	public HuiSchoolCoursesListManager(Context context, String reqUrl) {
		super(context, reqUrl);
	}

	@Override
	protected ResultBean paserJSON(ResultBean t, String response) {
		LogUtils.d("hxx", "-----搜索课程和选课程接口----" + response);
		if (StringUtil.isNullOrEmpty(t.getCode())) {
			t.setResult(paserCourseListJSON(response));
		}

		return t;
	}

	/**
	 * 解析课程列表数据
	 * 
	 * @param response
	 * @return
	 */
	private CourseListBean paserCourseListJSON(String response) {
		CourseListBean bean = null;

		// Gson maps the whole response body onto CourseListBean; a null or empty response leaves
		// the result null.
		if (!StringUtil.isNullOrEmpty(response)) {

			Gson gson = new Gson();
			bean = gson.fromJson(response, CourseListBean.class);

		}

		return bean;
	}
}
