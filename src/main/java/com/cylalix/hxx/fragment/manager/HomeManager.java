/*
 * Turns the home-screen JSON response into a HomeBean holding banner, course, paper and task
 * lists. The base loader calls paserJSON on a background thread with a ResultBean already filled
 * from the envelope's code and message. The body is parsed and attached as the result only when
 * that code is empty. parseJson stores the raw text in preferences under "homeData" before
 * parsing, then hands each named array to its own list builder.
 */
package com.cylalix.hxx.fragment.manager;

import android.content.Context;

import com.cylalix.hxx.fragment.bean.BannersBean;
import com.cylalix.hxx.fragment.bean.CoursesBean;
import com.cylalix.hxx.fragment.bean.HomeBean;
import com.cylalix.hxx.fragment.bean.PapersBean;
import com.cylalix.hxx.fragment.bean.TasksBean;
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

public class HomeManager extends AbstractWebLoadManager<ResultBean>{

	public HomeManager(Context context, String url) {
		super(context, url);
	}
	
	/**
	 * Parsing runs only when the envelope code is null or empty. Any non-empty code leaves the
	 * result unset, so the listener gets only the code and message.
	 */
	@Override
	protected ResultBean paserJSON(ResultBean resultData, String data) {
		if (StringUtil.isNullOrEmpty(resultData.getCode())) {
			resultData.setResult(parseJson(data));
		}
		return resultData;
	}

	/**
	 * Returns null for null or empty input, and also when the top-level text is not valid JSON; in
	 * that second case the raw text has already been saved.
	 */
	private HomeBean parseJson(String data){
		HomeBean bean = null;
		try {
			if (!StringUtil.isNullOrEmpty(data)) {
				LogUtils.d("hxx", "首页---" + data);
				// Saved before JSON parsing, so even a body that later fails to parse overwrites
				// the cached copy.
				PreferenceUtils.getInstance().SetSettingString("homeData", data);
				
				bean = new HomeBean();
				JSONObject jo = new JSONObject(data);
				
				// optJSONArray yields null for a missing key or a non-array value, and each
				// builder then returns null, so a HomeBean may hold null lists as well as empty
				// ones.
				bean.setBanners(parseBanners(jo.optJSONArray("banners")));
				bean.setCourses(parseCourses(jo.optJSONArray("courses")));
				bean.setPapers(parsePapers(jo.optJSONArray("papers")));
				bean.setTasks(parseTasks(jo.optJSONArray("tasks")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
		
	}


	/**
	 * A null array gives null and an empty array gives an empty list. The list exists before the
	 * loop, so if element 3 is not an object, getJSONObject throws and the first three beans are
	 * returned. optString turns missing fields into empty strings.
	 */
	private List<BannersBean> parseBanners(JSONArray array){
		List<BannersBean> list = null;
		if(null != array){
			try {
				list = new ArrayList<BannersBean>();
				
				BannersBean bean = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					bean = new BannersBean();
					bean.setBanner_id(jo.optString("banner_id"));
					bean.setBanner_name(jo.optString("banner_name"));
					bean.setLocation_url(jo.optString("location_url"));
					bean.setPic_url(jo.optString("pic_url"));
					bean.setShow_order(jo.optString("show_order"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same null, empty and partial-list rules as parseBanners; all course fields, including the
	 * counts, are kept as strings.
	 */
	private List<CoursesBean> parseCourses(JSONArray array){
		List<CoursesBean> list = null;
		if(null != array){
			try {
				list = new ArrayList<CoursesBean>();
				
				CoursesBean bean = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					bean = new CoursesBean();
					bean.setCourse_code(jo.optString("course_code"));
					bean.setCourse_id(jo.optString("course_id"));
					bean.setCourse_name(jo.optString("course_name"));
					bean.setSchedule(jo.optString("schedule"));
					bean.setType(jo.optString("type"));
					bean.setVideo_count(jo.optString("video_count"));
					bean.setPurchase_number(jo.optString("purchase_number"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same null, empty and partial-list rules as parseBanners, applied to the papers array.
	 */
	private List<PapersBean> parsePapers(JSONArray array){
		List<PapersBean> list = null;
		if(null != array){
			try {
				list = new ArrayList<PapersBean>();
				
				PapersBean bean = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					bean = new PapersBean();
					bean.setPackages_count(jo.optString("packages_count"));
					bean.setSchool_id(jo.optString("school_id"));
					bean.setSchool_name(jo.optString("school_name"));
					bean.setUpdate_time(jo.optString("update_time"));
					bean.setState(jo.optString("state"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Same rules as parseBanners for the tasks array; every field is copied with optString, so
	 * absent keys become empty strings.
	 */
	private List<TasksBean> parseTasks(JSONArray array){
		List<TasksBean> list = null;
		if(null != array){
			try {
				list = new ArrayList<TasksBean>();
				
				TasksBean bean = null;
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.getJSONObject(i);
					bean = new TasksBean();
					bean.setRel_time(jo.optString("rel_time"));
					bean.setRel_type(jo.optString("rel_type"));
					bean.setSubject_name(jo.optString("subject_name"));
					bean.setTask_id(jo.optString("task_id"));
					bean.setTask_name(jo.optString("task_name"));
					bean.setTeacher_name(jo.optString("teacher_name"));
					bean.setEp_id(jo.optString("ep_id"));
					bean.setPackage_id(jo.optString("package_id"));
					bean.setState(jo.optString("state"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
}
