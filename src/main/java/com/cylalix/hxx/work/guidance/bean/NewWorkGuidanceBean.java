/*
 * Holds one guidance item decoded from a JSON object, together with its nested lists of joins,
 * file resources, students, per-user answers, questions and per-question member results, plus a
 * single member summary. The static parser reads each plain key itself and hands each nested array
 * or object to the parser of the matching bean class, so the contents of each list are decided
 * there. The getters and setters only store and return values; no field is checked or computed
 * from another.
 */
package com.cylalix.hxx.work.guidance.bean;

import com.cylalix.hxx.work.bean.ExamAnalyzeMemberBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewWorkGuidanceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chapterId;
	private String chapterName;
	private String content;
	private String guidanceId;
	private String id;
	/**
	 * Filled from the "joinList" array through NewWorkGuidanceJoinBean.parserList, which yields
	 * plain strings rather than join beans.
	 */
	private List<String> joinList;
	/**
	 * Kept as the raw string from JSON; nothing in this class interprets its value.
	 */
	private String needAnswer;
	private String answerType;
	/**
	 * Read with optInt, so a missing or non-numeric "partInNum" key leaves 0; studentNum is filled
	 * the same way.
	 */
	private int partInNum;
	private String pushDate;
	private String pushObjectId;
	private String pushObjectName;
	/**
	 * Read from the "fileResources" key, not "resourceList", so renaming either side breaks the
	 * mapping.
	 */
	private List<NewWorkExtraBean> resourceList;
	private List<NewWorkGuidanceStudentBean> studentList;
	private int studentNum;
	private String subject;
	private String teacherId;
	private String teacherName;
	/**
	 * Neither answer list is read from JSON; the parser starts both as new empty lists, but only
	 * when the input object is non-null, so after a null input they stay null.
	 */
	private List<String> answerList;
	private List<String> answerList2;
	private List<NewWorkGuidanceUserAnswerBean> userAnswerList; // 回复者答案列表
	private List<ExamQuestionBean> questionList;
	private List<WorkGuidanceQuestionMemberBean> questionMemberList;
	private ExamAnalyzeMemberBean member;
	private String title;
	public String getChapterId() {
		return chapterId;
	}
	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
	public String getChapterName() {
		return chapterName;
	}
	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getGuidanceId() {
		return guidanceId;
	}
	public void setGuidanceId(String guidanceId) {
		this.guidanceId = guidanceId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public List<String> getJoinList() {
		return joinList;
	}
	public void setJoinList(List<String> joinList) {
		this.joinList = joinList;
	}
	public String getNeedAnswer() {
		return needAnswer;
	}
	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}
	
	public String getAnswerType() {
		return answerType;
	}
	public void setAnswerType(String answerType) {
		this.answerType = answerType;
	}
	public int getPartInNum() {
		return partInNum;
	}
	public void setPartInNum(int partInNum) {
		this.partInNum = partInNum;
	}
	public String getPushDate() {
		return pushDate;
	}
	public void setPushDate(String pushDate) {
		this.pushDate = pushDate;
	}
	public String getPushObjectId() {
		return pushObjectId;
	}
	public void setPushObjectId(String pushObjectId) {
		this.pushObjectId = pushObjectId;
	}
	public String getPushObjectName() {
		return pushObjectName;
	}
	public void setPushObjectName(String pushObjectName) {
		this.pushObjectName = pushObjectName;
	}
	public List<NewWorkExtraBean> getResourceList() {
		return resourceList;
	}
	public void setResourceList(List<NewWorkExtraBean> resourceList) {
		this.resourceList = resourceList;
	}
	public List<NewWorkGuidanceStudentBean> getStudentList() {
		return studentList;
	}
	public void setStudentList(List<NewWorkGuidanceStudentBean> studentList) {
		this.studentList = studentList;
	}
	public int getStudentNum() {
		return studentNum;
	}
	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherName() {
		return teacherName;
	}
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
	public List<String> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<String> answerList) {
		this.answerList = answerList;
	}
	public List<String> getAnswerList2() {
		return answerList2;
	}
	public void setAnswerList2(List<String> answerList2) {
		this.answerList2 = answerList2;
	}
	public List<NewWorkGuidanceUserAnswerBean> getUserAnswerList() {
		return userAnswerList;
	}
	public void setUserAnswerList(List<NewWorkGuidanceUserAnswerBean> userAnswerList) {
		this.userAnswerList = userAnswerList;
	}
	public List<ExamQuestionBean> getQuestionList() {
		return questionList;
	}
	public void setQuestionList(List<ExamQuestionBean> questionList) {
		this.questionList = questionList;
	}
	public List<WorkGuidanceQuestionMemberBean> getQuestionMemberList() {
		return questionMemberList;
	}
	public void setQuestionMemberList(List<WorkGuidanceQuestionMemberBean> questionMemberList) {
		this.questionMemberList = questionMemberList;
	}
	public ExamAnalyzeMemberBean getMember() {
		return member;
	}
	public void setMember(ExamAnalyzeMemberBean member) {
		this.member = member;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * Always returns a new bean and never null: with a null object every field keeps its Java
	 * default (null references, 0 ints), and with a present object a missing string key becomes ""
	 * through org.json's optString rather than null.
	 */
	public static NewWorkGuidanceBean parserNewWorkExtraBean(JSONObject jsonObject) {
    	NewWorkGuidanceBean bean = new NewWorkGuidanceBean();
    	if (jsonObject != null) {
    		bean.setChapterId(jsonObject.optString("chapterId"));
    		bean.setChapterName(jsonObject.optString("chapterName"));
    		bean.setContent(jsonObject.optString("content"));
    		bean.setGuidanceId(jsonObject.optString("guidanceId"));
    		bean.setId(jsonObject.optString("id"));
    		
    		// optJSONArray returns null when the key is missing or is not an array, so the nested
    		// parser receives null in that case.
    		bean.setJoinList(NewWorkGuidanceJoinBean.parserList(jsonObject.optJSONArray("joinList")));
    		
    		bean.setNeedAnswer(jsonObject.optString("needAnswer"));
    		bean.setAnswerType(jsonObject.optString("answerType"));
    		bean.setPartInNum(jsonObject.optInt("partInNum"));
    		bean.setPushDate(jsonObject.optString("pushDate"));
    		bean.setPushObjectId(jsonObject.optString("pushObjectId"));
    		bean.setPushObjectName(jsonObject.optString("pushObjectName"));
    		
    		// The JSON key here differs from the field name.
    		bean.setResourceList(NewWorkExtraBean.parserList(jsonObject.optJSONArray("fileResources")));
    		
    		bean.setStudentList(NewWorkGuidanceStudentBean.parserList(jsonObject.optJSONArray("studentList")));
    		
    		bean.setStudentNum(jsonObject.optInt("studentNum"));
    		bean.setSubject(jsonObject.optString("subject"));
    		bean.setTeacherId(jsonObject.optString("teacherId"));
    		bean.setTeacherName(jsonObject.optString("teacherName"));
    		
    		// Fresh empty lists let callers add answers without a null check; any answers already
    		// in the JSON go to userAnswerList instead.
    		bean.setAnswerList(new ArrayList<>());
    		bean.setAnswerList2(new ArrayList<>());
    		
    		// Read from "answerListByUser"; that parser drops users whose own answer array is
    		// missing or empty, so this list can be shorter than the JSON array.
    		bean.setUserAnswerList(NewWorkGuidanceUserAnswerBean.parserList(jsonObject.optJSONArray("answerListByUser")));
    		
    		// Questions, per-question member results and the member summary each come from their
    		// own key and are decoded by the parser of their own bean class.
    		bean.setQuestionList(ExamQuestionBean.paserList(jsonObject.optJSONArray("questionList")));
    		bean.setQuestionMemberList(WorkGuidanceQuestionMemberBean.parserList(jsonObject.optJSONArray("questionMemberList")));
    		// optJSONObject gives null for a missing or non-object "member" key, and that null is
    		// passed on to paserBean.
    		bean.setMember(ExamAnalyzeMemberBean.paserBean(jsonObject.optJSONObject("member")));
    		bean.setTitle(jsonObject.optString("title"));
    	}
    	// The same instance is returned whether or not any key was found, so an empty bean cannot
    	// be told apart from a failed parse by a null check.
    	return bean;
    }
}
