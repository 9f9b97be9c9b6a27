/*
 * Parses the single-paper results response into a SubjectResultsDetailsBean that becomes the
 * ResultBean's result. paserJSON hands the body to parseResult only when the result has no code;
 * parseResult reads the "data" object's scalar fields with optString, so missing keys become empty
 * strings, and delegates the answer path list, the two group arrays and the user paper to helper
 * methods. Each helper catches its own JSON errors, so one bad section does not discard the rest.
 */
package com.cylalix.hxx.exam.h5manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsBean;
import com.cylalix.hxx.more.bean.SubjectResultsDetailsListBean;
import com.cylalix.hxx.more.bean.SubjectResultsGroupListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectResultsDetailsWebManager extends
		AbstractWebLoadManager<ResultBean> {

	public SubjectResultsDetailsWebManager(Context context, String url) {
		super(context, url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean ret, String json) {
		LogUtils.d("hxx", "单卷详情（新）---json---" + json);
		if (StringUtil.isNullOrEmpty(ret.getCode())) {
			ret.setResult(parseResult(json));
		}
		return ret;
	}

	private SubjectResultsDetailsBean parseResult(String json) {
		SubjectResultsDetailsBean data = null;
		// The result stays null for an empty body, for JSON that fails to parse, and when there is
		// no "data" object.
		if (!StringUtil.isNullOrEmpty(json)) {

			try {
				JSONObject jsonObject = new JSONObject(json);
				JSONObject obj = jsonObject.optJSONObject("data");
				if (obj != null) {
					data = new SubjectResultsDetailsBean();
					// optString renders an array value as its JSON text, which parseAnswerPathList
					// then splits by hand; a missing key gives "" and so a null list.
					data.setAnswerPathList(parseAnswerPathList(obj
							.optString("answerPathList")));
					data.setAvg_score(obj
							.optString("avg_score"));
					data.setEp_id(obj
							.optString("ep_id"));
					data.setEp_subject_name(obj
							.optString("ep_subject_name"));
					data.setEp_subject_id(obj
							.optString("ep_subject_id"));
					data.setEp_timing(obj
							.optString("ep_timing"));
					data.setEp_title(obj
							.optString("ep_title"));
					data.setEp_total_score(obj
							.optString("ep_total_score"));
					// group is read as a list of strings and groupList as beans; a missing group
					// gives null while a missing groupList gives an empty list.
					data.setGroup(parseGroup(obj.optJSONArray("group")));
					data.setGroupList(parseGroupList(obj
							.optJSONArray("groupList")));
					data.setKgt_number(obj
							.optString("kgt_number"));
					data.setKgt_total_score(obj
							.optString("kgt_total_score"));
					data.setMax_score(obj
							.optString("max_score"));
					data.setPackage_id(obj
							.optString("package_id"));
					data.setPackage_name(obj
							.optString("package_name"));
					data.setQuestions_number(obj
							.optString("questions_number"));
					data.setUserExamPaper(parseUserExamPaper(obj
							.optJSONObject("userExamPaper")));
					data.setZgt_number(obj
							.optString("zgt_number"));
					data.setZgt_total_score(obj
							.optString("zgt_total_score"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 用户参考考试试卷
	 */
	private SubjectResultsDetailsListBean parseUserExamPaper(JSONObject obj) {
		SubjectResultsDetailsListBean data = null;
		// A missing userExamPaper leaves the field null; a present one defaults absent strings to
		// "" and finish_time to 0.
		if (obj != null) {
			data = new SubjectResultsDetailsListBean();
			data.setBeat_online(obj
					.optString("beat_online"));
			data.setBeat_school(obj
					.optString("beat_school"));
			data.setFinish_time(obj
					.optLong("finish_time"));
			data.setKgt_score(obj
					.optString("kgt_score"));
			data.setScore(obj.optString("score"));
			data.setSort(obj.optString("sort"));
			data.setStudent_id(obj
					.optString("student_id"));
			data.setTiming(obj
					.optString("timing"));
			data.setZgt_score(obj
					.optString("zgt_score"));
			data.setPauseId(obj
					.optString("pauseId"));
		}
		return data;
	}

	/**
	 * 解析 试卷分组
	 */
	private List<SubjectResultsGroupListBean> parseGroupList(JSONArray jarr) {
		List<SubjectResultsGroupListBean> list = null;
		try {
			// The list exists before the loop, so a null array yields an empty list, and an
			// element that is not an object stops parsing but keeps the beans already added.
			list = new ArrayList<SubjectResultsGroupListBean>();
			if (jarr != null) {
				JSONObject obj = null;
				SubjectResultsGroupListBean bean = null;
				for (int i = 0; i < jarr.length(); i++) {
					obj = jarr.getJSONObject(i);
					bean = new SubjectResultsGroupListBean();
					bean.setGroup_name(obj
							.optString("group_name"));
					bean.setQg_id(obj
							.optString("qg_id"));
					bean.setQuestions_count(obj
							.optString("questions_count"));
					bean.setTotal_score(obj
							.optString("total_score"));
					bean.setUser_score(obj
							.optString("user_score"));
					list.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private ArrayList<String> parseAnswerPathList(String jsontr) {
		ArrayList<String> list = null;
		if (!StringUtil.isNullOrEmpty(jsontr)) {
			// Drops the first and last characters and splits the rest on commas, keeping each
			// piece as is: "[a,b]" gives a and b, and "[]" gives one empty string.
			list = new ArrayList<String>();
			// strip the surrounding brackets before splitting
			String tr = jsontr.substring(1, jsontr.length() - 1);
			String[] datatemp = tr.split(",");
			if (datatemp != null && datatemp.length > 0) {
				for (int j = 0; j < datatemp.length; j++) {
					list.add(datatemp[j].toString());
				}
			}
		}
		return list;
	}

	private List<String> parseGroup(JSONArray jarr) {
		List<String> list = null;
		if (jarr != null) {
			// A failing element ends the loop, but the strings read before it are still returned.
			list = new ArrayList<String>();
			try {
				for (int i = 0; i < jarr.length(); i++) {
					String json = jarr.getString(i);
					list.add(json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
