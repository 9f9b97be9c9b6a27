/*
 * Parses the paged practice-history response into a PracticeHistoryBean and stores it on the
 * ResultBean. paserJSON hands the raw JSON to parseResult, which reads the paging counters and
 * passes the data array to parsePracticeHistoryList to build one entry per element. Missing
 * numeric keys become 0, and missing strings take the optString default.
 */
package com.cylalix.hxx.practicenew.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean;
import com.cylalix.hxx.practicenew.bean.PracticeHistoryBean.PracticeHistoryListBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.wicity.core.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PracticeHistoryManager extends AbstractWebLoadManager<ResultBean> {

	public PracticeHistoryManager(Context context, String data_url) {
		super(context, data_url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "练习历史---" + json);
		// Parsing happens only when StringUtil reports the code null or empty; otherwise the bean
		// is returned with no result set here.
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(parseResult(json));
		}
		return resultBean;
	}

	/**
	 * Returns null when the text is not a JSON object, because the JSONException is caught before
	 * bean is assigned; a parsed bean may still carry a null data list.
	 */
	private PracticeHistoryBean parseResult(String json) {
		PracticeHistoryBean bean = null;
		try {
			JSONObject obj = new JSONObject(json);
			if (obj != null) {
				bean = new PracticeHistoryBean();
				bean.setPage(obj.optInt("page"));
				bean.setPageSize(obj.optInt("pageSize"));
				bean.setTotalPage(obj.optInt("totalPage"));
				bean.setTotalRecord(obj.optInt("totalRecord"));
				bean.setData(parsePracticeHistoryList(obj.optJSONArray("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	private List<PracticeHistoryListBean> parsePracticeHistoryList(JSONArray array) {
		List<PracticeHistoryListBean> list = null;
		if (array != null) {
			try {
				list = new ArrayList<PracticeHistoryListBean>();
				for (int i = 0; i < array.length(); i++) {
					// The entry type is an inner class, so each element needs an enclosing
					// PracticeHistoryBean instance to create it.
					PracticeHistoryBean phBean =new PracticeHistoryBean();
					PracticeHistoryListBean bean = phBean.new PracticeHistoryListBean();
					// getJSONObject throws if an element is not an object; the catch then ends the
					// loop, and the list keeps only the entries added before that element.
					JSONObject obj = array.getJSONObject(i);
					bean.setAll_count(obj.optInt("all_count"));
					bean.setCreate_time(obj.optString("create_time"));
					bean.setGiveup_count(obj.optInt("giveup_count"));
					bean.setGrade_name(obj.optString("Grade_name"));
					bean.setId(obj.optInt("id"));
					bean.setName(obj.optString("name"));
					bean.setRight_count(obj.optInt("right_count"));
					bean.setSchool_name(obj.optString("school_name"));
					bean.setSource_code(obj.optString("source_code"));
					bean.setSource_name(obj.optString("source_name"));
					bean.setTitle_name(obj.optString("title_name"));
					bean.setUsercode(obj.optString("usercode"));
					bean.setWrong_count(obj.optInt("wrong_count"));
					bean.setSubject_name(obj.optString("subject_name"));
					bean.setSubject_code(obj.optString("subject_code"));
					list.add(bean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
