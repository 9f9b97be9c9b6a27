/*
 * Describes one test question and builds it, or a list of them, from JSON. paserList walks the
 * array and hands each element to paserBean. paserBean fills the scalar fields, passes the options
 * to ExamOptionBean.paserList and passes the student's result to ExamResultBean.paserBean. The
 * result is attached even when the JSON is null, so getResult is never null after parsing, while
 * optionList stays null in that case.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 试题: 题型 0单选 1多选 2判断 3填空, 选项列表与学生作答结果
 */
public class ExamQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String paperId;
	private int type;
	private String content;
	private String answer;
	private String analysis;
	private int orderNum;
	private List<ExamOptionBean> optionList;
	private ExamResultBean result;

	/**
	 * 总是返回对象; json为空时各字段保持默认值, 作答结果为空对象
	 */
	public static ExamQuestionBean paserBean(JSONObject json) {
		ExamQuestionBean bean = new ExamQuestionBean();
		if (json != null) {
			bean.setId(json.optString("id"));
			bean.setPaperId(json.optString("paperId"));
			// optInt gives 0 for a missing or non-numeric type, which reads as the first question
			// kind listed above.
			bean.setType(json.optInt("type"));
			bean.setContent(json.optString("content"));
			bean.setAnswer(json.optString("answer"));
			bean.setAnalysis(json.optString("analysis"));
			bean.setOrderNum(json.optInt("orderNum"));
			bean.setOptionList(ExamOptionBean.paserList(json.optJSONArray("optionList")));
		}
		// Kept outside the null check so that a question without JSON still gets an empty result
		// object rather than null.
		bean.setResult(ExamResultBean.paserBean(json == null ? null : json.optJSONObject("result")));
		return bean;
	}

	public static List<ExamQuestionBean> paserList(JSONArray jsonArray) {
		List<ExamQuestionBean> list = new ArrayList<ExamQuestionBean>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object. paserBean still
				// turns that into a bean with defaults, so the list keeps one entry per array
				// slot.
				list.add(paserBean(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public List<ExamOptionBean> getOptionList() {
		return optionList;
	}

	public void setOptionList(List<ExamOptionBean> optionList) {
		this.optionList = optionList;
	}

	public ExamResultBean getResult() {
		return result;
	}

	public void setResult(ExamResultBean result) {
		this.result = result;
	}
}
