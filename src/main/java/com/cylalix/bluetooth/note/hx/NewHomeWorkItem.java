/*
 * Holds one homework entry built from a server JSON object, with typed fields for class, owner,
 * deadline, counts and two child lists. parserNewHomeWorkItem and parserShareWorkItem read
 * identical keys into a fresh item through the setters. They hand the "fileResources" array to
 * NewWorkExtraBean.parserNewWorkExtraBean and the "hwClasses" array to
 * WorkClassInfoBean.parserClassInfoBean, one element at a time. A few getters translate the raw
 * strings instead of returning them: getFromType replaces null with an empty string, getIsPublic
 * turns the flag into a boolean, and getWorkTypeTransformation maps the platform type code onto
 * the app's codes.
 */
package com.cylalix.bluetooth.note.hx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cylalix.hxx.work.bean.WorkClassInfoBean;

public class NewHomeWorkItem implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * App-side type codes kept as strings; getWorkTypeTransformation returns values in this code
	 * space, so a platform type it does not recognise falls back to TYPE_GUIDANCE ("1").
	 */
	public static final String TYPE_GUIDANCE = "1";//导学
	public static final String TYPE_WORK = "2";//作业
	public static final String TYPE_EXAM = "3";//测试

	/**
	 * Values meant to be compared with hasSubmit; the parsers fill hasSubmit through optInt, so a
	 * missing or non-numeric key gives 0, which matches neither constant.
	 */
	public static final int HAS_SUBMIT = 2;//已提交
	public static final int NO_SUBMIT = 1;//未提交
	private String cName;//班级名称
	private String cid;
	private int compeletNum;//已完成  对于学生为 已交  老师还为 已批
	private String createTime;
	private int hasSubmit;
	private String content;//内容
	private String  gid;//年级id
	private String hgid;// 作业id
	private String hwType;//作业类型 t1:作业 t2:试卷 t3:问答
	private String isPublic;//是否公共
	private String ownerId;
	private String ownerName;
	private String planFinishTime;//到期时间
	private int totalNum;//班级任务数
	private String fromType;//1:平台 2 本地
	private String subject;
	private String platformCode;
	private String needAnswer;
	private int questionNum;
	private int rightNum;
	private String serverTime;
	
	/**
	 * Filled from the "fileResources" array; after parsing a non-null JSON object it is never
	 * null, only possibly empty, but it stays null when the parser received null.
	 */
	private List<NewWorkExtraBean> newWorkExtraBeanList;
	/**
	 * Filled from the "hwClasses" array, under the same null and empty rules as
	 * newWorkExtraBeanList.
	 */
	private List<WorkClassInfoBean> classInfoBeans;

	
	public int getQuestionNum() {
		return questionNum;
	}
	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}
	public int getRightNum() {
		return rightNum;
	}
	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}
	public String getNeedAnswer() {
		return needAnswer;
	}
	public void setNeedAnswer(String needAnswer) {
		this.needAnswer = needAnswer;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	
	public String getFromType() {
		// Replaces a null fromType with "" and stores it, so this and later calls return a
		// non-null string even on an item that was never parsed, and callers can call string
		// methods on the result directly.
		if (fromType==null) {
			fromType="";
		}
		return fromType;
	}
	public void setFromType(String fromType) {
		this.fromType = fromType;
	}
	public String getGid() {
		return gid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public String getHgid() {
		return hgid;
	}
	public void setHgid(String hgid) {
		this.hgid = hgid;
	}
	public String getPlatformCode() {
		return platformCode;
	}
	public void setPlatformCode(String platformCode) {
		this.platformCode = platformCode;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public List<WorkClassInfoBean> getClassInfoBeans() {
		return classInfoBeans;
	}
	public void setClassInfoBeans(List<WorkClassInfoBean> classInfoBeans) {
		this.classInfoBeans = classInfoBeans;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public int getCompeletNum() {
		return compeletNum;
	}
	public void setCompeletNum(int compeletNum) {
		this.compeletNum = compeletNum;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getHasSubmit() {
		return hasSubmit;
	}
	public void setHasSubmit(int hasSubmit) {
		this.hasSubmit = hasSubmit;
	}
	public String getHwType() {
		return hwType;
	}
	public void setHwType(String hwType) {
		this.hwType = hwType;
	}
	public boolean getIsPublic() {
		// True only for the exact, case-sensitive string "Y"; null, "y", "N" or an empty string
		// all give false.
		return "Y".equals(isPublic);
	}
	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getPlanFinishTime() {
		return planFinishTime;
	}
	public void setPlanFinishTime(String planFinishTime) {
		this.planFinishTime = planFinishTime;
	}
	public int getTotalNum() {
		return totalNum;
	}
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}
	public String getServerTime() {
		return serverTime;
	}
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}
	public List<NewWorkExtraBean> getNewWorkExtraBeanList() {
		return newWorkExtraBeanList;
	}
	public void setNewWorkExtraBeanList(List<NewWorkExtraBean> newWorkExtraBeanList) {
		this.newWorkExtraBeanList = newWorkExtraBeanList;
	}
	
	/**
	 * 把平台返回的作业类型转换成目前App用的类型
	 * hwType   t1:作业     t2:试卷     t3:问答
	 * @return	2:作业   3:试题    4:问答   其他:1
	 */
	public String getWorkTypeTransformation() {
		// hwType must be non-null here or equals throws NullPointerException; after either parser
		// runs on a non-null object it is at least "" (the optString default), which falls through
		// to "1". For example "t2" returns "3".
		if (hwType.equals("t1")) {
			return "2";
		}else if (hwType.equals("t2")) {
			return "3";
		}else if (hwType.equals("t3")) {
			return "4";
		}else {
			return "1";
		}
		
	}
	
	/**
	 * Returns a new item in every case; with a null argument all fields keep their defaults (null
	 * strings, zero ints, null lists). Missing string keys become "" and missing int keys 0
	 * through the opt readers, so no key is required and no exception is thrown for absent fields.
	 */
	public static NewHomeWorkItem parserNewHomeWorkItem(JSONObject jsonObject){
		NewHomeWorkItem homeworkitem = new NewHomeWorkItem();
		if (jsonObject!=null) {
			homeworkitem.setcName(jsonObject.optString("cName"));
			homeworkitem.setCid(jsonObject.optString("cid"));
			homeworkitem.setCompeletNum(jsonObject.optInt("compeletNum"));
			homeworkitem.setCreateTime(jsonObject.optString("createTime"));
			homeworkitem.setHasSubmit(jsonObject.optInt("hasSubmit"));
			homeworkitem.setContent(jsonObject.optString("content"));
			homeworkitem.setGid(jsonObject.optString("gid"));
			homeworkitem.setHgid(jsonObject.optString("hgid"));
			homeworkitem.setHwType(jsonObject.optString("hwType"));
			homeworkitem.setIsPublic(jsonObject.optString("isPublic"));
			homeworkitem.setOwnerId(jsonObject.optString("ownerId"));
			homeworkitem.setOwnerName(jsonObject.optString("ownerName"));
			homeworkitem.setPlanFinishTime(jsonObject.optString("planFinishTime"));
			homeworkitem.setTotalNum(jsonObject.optInt("totalNum"));
			homeworkitem.setFromType(jsonObject.optString("fromType"));
			homeworkitem.setSubject(jsonObject.optString("subject"));
			homeworkitem.setPlatformCode(jsonObject.optString("platformCode"));
			homeworkitem.setNeedAnswer(jsonObject.optString("needAnswer"));
			homeworkitem.setQuestionNum(jsonObject.optInt("questionNum"));
			homeworkitem.setRightNum(jsonObject.optInt("rightNum"));
			homeworkitem.setServerTime(jsonObject.optString("serverTime"));
			homeworkitem.setNewWorkExtraBeanList(parserNewWorkExtraBeanList(jsonObject.optJSONArray("fileResources")));
			homeworkitem.setClassInfoBeans(parserClassInfoBeanList(jsonObject.optJSONArray("hwClasses")));
		}
		return homeworkitem;
	}
	
	/**
	 * Reads exactly the same keys with the same defaults as parserNewHomeWorkItem, so a change to
	 * the key set has to be made in both to keep the two results alike.
	 */
	public static NewHomeWorkItem parserShareWorkItem(JSONObject jsonObject){
		NewHomeWorkItem homeworkitem = new NewHomeWorkItem();
		if(jsonObject!=null){
			homeworkitem.setcName(jsonObject.optString("cName"));
			homeworkitem.setCid(jsonObject.optString("cid"));
			homeworkitem.setCompeletNum(jsonObject.optInt("compeletNum"));
			homeworkitem.setCreateTime(jsonObject.optString("createTime"));
			homeworkitem.setHasSubmit(jsonObject.optInt("hasSubmit"));
			homeworkitem.setContent(jsonObject.optString("content"));
			homeworkitem.setGid(jsonObject.optString("gid"));
			homeworkitem.setHgid(jsonObject.optString("hgid"));
			homeworkitem.setHwType(jsonObject.optString("hwType"));
			homeworkitem.setIsPublic(jsonObject.optString("isPublic"));
			homeworkitem.setOwnerId(jsonObject.optString("ownerId"));
			homeworkitem.setOwnerName(jsonObject.optString("ownerName"));
			homeworkitem.setPlanFinishTime(jsonObject.optString("planFinishTime"));
			homeworkitem.setTotalNum(jsonObject.optInt("totalNum"));
			homeworkitem.setFromType(jsonObject.optString("fromType"));
			homeworkitem.setSubject(jsonObject.optString("subject"));
			homeworkitem.setPlatformCode(jsonObject.optString("platformCode"));
			homeworkitem.setNeedAnswer(jsonObject.optString("needAnswer"));
			homeworkitem.setQuestionNum(jsonObject.optInt("questionNum"));
			homeworkitem.setRightNum(jsonObject.optInt("rightNum"));
			homeworkitem.setServerTime(jsonObject.optString("serverTime"));
			homeworkitem.setNewWorkExtraBeanList(parserNewWorkExtraBeanList(jsonObject.optJSONArray("fileResources")));
			homeworkitem.setClassInfoBeans(parserClassInfoBeanList(jsonObject.optJSONArray("hwClasses")));
		}
		return homeworkitem;
	}
	
	/**
	 * Builds a list the same length as the array: optJSONObject returns null for an element that
	 * is not an object, and parserNewWorkExtraBean turns null into an empty bean, so no element is
	 * skipped. A null array gives an empty list, not null.
	 */
	private static List<NewWorkExtraBean> parserNewWorkExtraBeanList(JSONArray jsonArray){
		List<NewWorkExtraBean> list=new ArrayList<NewWorkExtraBean>();
		if(jsonArray!=null){
			
			for(int j = 0;j<jsonArray.length();j++){
				list.add(NewWorkExtraBean.parserNewWorkExtraBean(jsonArray.optJSONObject(j)));
			}
		}
		return list;
	}
	/**
	 * Same walk as parserNewWorkExtraBeanList but for class entries; a null array likewise gives
	 * an empty list.
	 */
	private static List<WorkClassInfoBean> parserClassInfoBeanList(JSONArray jsonArray){
		List<WorkClassInfoBean> list=new ArrayList<WorkClassInfoBean>();
		if(jsonArray!=null){
			for(int j = 0;j<jsonArray.length();j++){
				list.add(WorkClassInfoBean.parserClassInfoBean(jsonArray.optJSONObject(j)));
			}
		}
		return list;
	}
	
	
	
	
}
