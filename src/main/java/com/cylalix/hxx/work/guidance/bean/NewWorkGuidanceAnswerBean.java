/*
 * Holds one answer to a guidance and parses answers from JSON. parserList maps every array slot
 * through parserBean. parserBean copies the text fields, passes attachments to
 * NewWorkExtraBean.parserList and passes likes to NewWorkGuidancePraiseBean.parserList. With null
 * JSON the bean comes back with every field null, including both lists.
 */
package com.cylalix.hxx.work.guidance.bean;

import com.cylalix.hxx.work.bean.NewWorkExtraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导学的一条回答: 回答人、时间、文字、附件、点赞 (isPraise "1" 表示当前用户已赞)
 */
public class NewWorkGuidanceAnswerBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String userName;
	private String objectId;
	private String answerTime;
	private String answerContent;
	private String isPraise;
	private List<NewWorkExtraBean> fileList;
	/**
	 * One entry per user who liked the answer, in the order the server sent them.
	 */
	private List<NewWorkGuidancePraiseBean> praiseList;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getAnswerTime() {
		return answerTime;
	}
	public void setAnswerTime(String answerTime) {
		this.answerTime = answerTime;
	}
	public String getAnswerContent() {
		return answerContent;
	}
	public void setAnswerContent(String answerContent) {
		this.answerContent = answerContent;
	}
	public String getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(String isPraise) {
		this.isPraise = isPraise;
	}
	public List<NewWorkExtraBean> getFileList() {
		return fileList;
	}
	public void setFileList(List<NewWorkExtraBean> fileList) {
		this.fileList = fileList;
	}
	public List<NewWorkGuidancePraiseBean> getPraiseList() {
		return praiseList;
	}
	public void setPraiseList(List<NewWorkGuidancePraiseBean> praiseList) {
		this.praiseList = praiseList;
	}

	/**
	 * 总是返回对象; 附件与点赞列表解析后不为null
	 */
	public static NewWorkGuidanceAnswerBean parserBean(JSONObject jsonObject) {
		NewWorkGuidanceAnswerBean bean = new NewWorkGuidanceAnswerBean();
		if (jsonObject != null) {
			bean.setId(jsonObject.optString("id"));
			bean.setUserId(jsonObject.optString("userId"));
			bean.setUserName(jsonObject.optString("userName"));
			bean.setObjectId(jsonObject.optString("objectId"));
			bean.setAnswerTime(jsonObject.optString("answerTime"));
			bean.setAnswerContent(jsonObject.optString("answerContent"));
			// A missing key gives an empty string, which does not match "1", so the answer reads
			// as not liked.
			bean.setIsPraise(jsonObject.optString("isPraise"));
			bean.setFileList(NewWorkExtraBean.parserList(jsonObject.optJSONArray("fileList")));
			// NewWorkGuidancePraiseBean.parserList returns an empty list, not null, when the array
			// is missing.
			bean.setPraiseList(NewWorkGuidancePraiseBean.parserList(jsonObject.optJSONArray("praiseList")));
		}
		return bean;
	}

	public static List<NewWorkGuidanceAnswerBean> parserList(JSONArray jsonArray) {
		List<NewWorkGuidanceAnswerBean> list = new ArrayList<NewWorkGuidanceAnswerBean>();
		if (jsonArray != null) {
			for (int index = 0; index < jsonArray.length(); index++) {
				// optJSONObject gives null for slots that are not objects. parserBean turns those
				// into empty beans, so the list keeps the array's length and order.
				list.add(parserBean(jsonArray.optJSONObject(index)));
			}
		}
		return list;
	}
}
