/*
 * Public fields carry the practice values: buildParams turns them into an exercise query string
 * and buidlHisToryUrl into an analysis URL. Both read only the instance passed in as the argument,
 * not the receiver's own fields.
 */
package com.cylalix.hxx.practicenew.bean;

import android.util.Log;

import com.cylalix.hxx.http.utils.UrlUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PracticeUrlParam implements Serializable{
	public String userName;
	public int flag;
	public static int TONGBU_FLAG = 3;
	public static int ZHINENG_FLAG = 5;
	public static int ANALYSIS_FLAG = 0;
	public String periodId;
	public String subjectId;
	
	public String gradeName;
	public String schoolName;
	public static final String URL_PRACTICE = UrlUtil.ROOT_URL1 + "student/touch/doExercise";
	/**
	 * Ends with "?", so buidlHisToryUrl can append its first pair directly.
	 */
	public static final String URL_ANALYSIS = UrlUtil.ROOT_URL1 + "student/touch/analysis?";
	
	public String chapterName;
	public String chapterCode;
	public String subjectName;
	public String userCode;
	
	public String id;
	public String title_name;
	public String all_count;
	public String right_count;
	
	/**
	 * 构建参数
	 * @param param
	 * @return
	 */
	public String buildParams(PracticeUrlParam param){
		// A HashMap gives no fixed key order, so the pairs in the result may come in any order,
		// not the order they are put here.
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("flag",param.flag+"");
		maps.put("periodId", param.periodId);	
		maps.put("subjectId", param.subjectId);
		// Only the literal flag 3, the value TONGBU_FLAG starts with, adds chapterName and
		// chapterCode; flag 5, for example, yields just the other eight pairs.
		if(3 == param.flag){
			maps.put("chapterName", param.chapterName);
			maps.put("chapterCode", param.chapterCode);
		}
		maps.put("subjectName", param.subjectName);
		maps.put("userCode", param.userCode);
		maps.put("userName", param.userName);
		maps.put("schoolName", param.schoolName);
		maps.put("gradeName", param.gradeName);
		
		String params = "";
		Set<String> keys = maps.keySet();
		for (Iterator<String> itr = keys.iterator(); itr.hasNext();) {
			String key = itr.next();
			// Each value is concatenated as is, so a null field becomes the text null; every pair
			// gets a trailing & and the last one is trimmed below.
			params += key + "=" + maps.get(key) + "&";
		}
		if (params.endsWith("&"))
			params = params.substring(0, params.length() - 1);
		Log.d("lucifer", "params-->" + params);
		return params;
	}
	/**
	 * 构建历史记录url
	 * @param param
	 * @return
	 */
	public String buidlHisToryUrl(PracticeUrlParam param){
		return URL_ANALYSIS + "id=" + param.id + "&title_name=" + param.title_name + "&all_count=" + param.all_count + "&right_count=" + param.right_count;
	}
}
