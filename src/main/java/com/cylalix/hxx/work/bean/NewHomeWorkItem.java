/*
 * Models one homework entry built from a server JSON object, along with the class entries and
 * attached resource files nested in it. Either static parser fills every field through the
 * setters, reading strings with optString and numbers with optInt, so absent keys become "" or 0
 * instead of failing. The two nested arrays go through private list helpers that pass each element
 * to NewWorkExtraBean and WorkClassInfoBean. NewHomeworkList calls parserNewHomeWorkItem for the
 * normal list and parserShareWorkItem for the shared list, which it then filters by fromType and
 * by comparing serverTime with planFinishTime. Some getters derive a value instead of returning
 * the raw field: fromType, isPublic and the work type code.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作业列表项
 */
public class NewHomeWorkItem implements Serializable {

    /**
     * These three codes are what getWorkTypeTransformation returns for every hwType other than
     * "t3"; for "t3" it returns "4", which has no constant of its own.
     */
    public static final String TYPE_GUIDANCE = "1";
    public static final String TYPE_WORK = "2";
    public static final String TYPE_EXAM = "3";

    private static final long serialVersionUID = 1L;

    /**
     * Candidate values for hasSubmit that this class never references; a JSON object without
     * hasSubmit leaves the field at 0, which matches neither.
     */
    public static final int NO_SUBMIT = 1;
    public static final int HAS_SUBMIT = 2;

    private String cName;
    private String cid;
    private int compeletNum;
    private String createTime;
    private int hasSubmit;
    private String content;
    private String gid;
    private String hgid;
    private String hwType;
    /**
     * Kept as the raw string, but there is no String getter, so outside code reads it only as the
     * boolean from getIsPublic.
     */
    private String isPublic;
    private String ownerId;
    private String ownerName;
    private String planFinishTime;
    private int totalNum;
    private String fromType;
    private String subject;
    private String platformCode;
    private String needAnswer;
    private int questionNum;
    private int rightNum;
    private int wrongNum;
    private String serverTime;
    /**
     * After parsing a non-null object these lists are empty rather than null, because the list
     * helpers always return a new ArrayList; on a bean parsed from null or built by hand they stay
     * null until set.
     */
    private List<WorkClassInfoBean> classInfoBeans;
    private List<NewWorkExtraBean> newWorkExtraBeanList;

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

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    public String getFromType() {
        // Replaces a null fromType with "" and stores it, so a later equalsIgnoreCase on the
        // result, as in NewHomeworkList's share filter, cannot throw. A value set to null through
        // setFromType becomes "" on the next read.
        if (fromType == null) {
            fromType = "";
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
        // Only an exact uppercase "Y" counts as public; "y", "N", the "" from a missing key, or
        // null all give false.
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
     * Reads hwType without a null check, so the field must be set first. A bean parsed from a
     * non-null object holds at least "" there, which falls to the last branch and yields "1". For
     * example, hwType "t2" gives TYPE_EXAM, which is "3".
     */
    public String getWorkTypeTransformation() {
//        1指导2作业3考试
//        t1转换为2,t2转换为3,t3转换为4,其余为1
        if (hwType.equals("t1")) {
            return TYPE_WORK;
        } else if (hwType.equals("t2")) {
            return TYPE_EXAM;
        } else if (hwType.equals("t3")) {
            return "4";
        } else {
            return TYPE_GUIDANCE;
        }
    }

    public static NewHomeWorkItem parserNewHomeWorkItem(JSONObject jsonObject) {
        // The item is created before the null check, so a null jsonObject still returns an item,
        // with null strings, zero counts and null lists.
        NewHomeWorkItem item = new NewHomeWorkItem();
        if (jsonObject != null) {
            item.setcName(jsonObject.optString("cName"));
            item.setCid(jsonObject.optString("cid"));
            // optInt yields 0 when the key is absent or not a number, so a count of 0 cannot be
            // told apart from a missing one.
            item.setCompeletNum(jsonObject.optInt("compeletNum"));
            item.setCreateTime(jsonObject.optString("createTime"));
            item.setHasSubmit(jsonObject.optInt("hasSubmit"));
            item.setContent(jsonObject.optString("content"));
            item.setGid(jsonObject.optString("gid"));
            item.setHgid(jsonObject.optString("hgid"));
            item.setHwType(jsonObject.optString("hwType"));
            item.setIsPublic(jsonObject.optString("isPublic"));
            item.setOwnerId(jsonObject.optString("ownerId"));
            item.setOwnerName(jsonObject.optString("ownerName"));
            item.setPlanFinishTime(jsonObject.optString("planFinishTime"));
            item.setTotalNum(jsonObject.optInt("totalNum"));
            item.setFromType(jsonObject.optString("fromType"));
            item.setSubject(jsonObject.optString("subject"));
            item.setPlatformCode(jsonObject.optString("platformCode"));
            item.setNeedAnswer(jsonObject.optString("needAnswer"));
            item.setQuestionNum(jsonObject.optInt("questionNum"));
            item.setRightNum(jsonObject.optInt("rightNum"));
            item.setWrongNum(jsonObject.optInt("wrongNum"));
            item.setServerTime(jsonObject.optString("serverTime"));
            // A missing "fileResources" or "hwClasses" array gives an empty list rather than null.
            item.setNewWorkExtraBeanList(parserNewWorkExtraBeanList(jsonObject.optJSONArray("fileResources")));
            item.setClassInfoBeans(parserClassInfoBeanList(jsonObject.optJSONArray("hwClasses")));
        }
        return item;
    }


    /**
     * Reads the same keys as parserNewHomeWorkItem except wrongNum, which stays 0 on items parsed
     * here. NewHomeworkList uses this parser for the shared list before filtering the items by
     * fromType and time.
     */
    public static NewHomeWorkItem parserShareWorkItem(JSONObject jsonObject) {
        NewHomeWorkItem item = new NewHomeWorkItem();
        if (jsonObject != null) {
            item.setcName(jsonObject.optString("cName"));
            item.setCid(jsonObject.optString("cid"));
            item.setCompeletNum(jsonObject.optInt("compeletNum"));
            item.setCreateTime(jsonObject.optString("createTime"));
            item.setHasSubmit(jsonObject.optInt("hasSubmit"));
            item.setContent(jsonObject.optString("content"));
            item.setGid(jsonObject.optString("gid"));
            item.setHgid(jsonObject.optString("hgid"));
            item.setHwType(jsonObject.optString("hwType"));
            item.setIsPublic(jsonObject.optString("isPublic"));
            item.setOwnerId(jsonObject.optString("ownerId"));
            item.setOwnerName(jsonObject.optString("ownerName"));
            item.setPlanFinishTime(jsonObject.optString("planFinishTime"));
            item.setTotalNum(jsonObject.optInt("totalNum"));
            item.setFromType(jsonObject.optString("fromType"));
            item.setSubject(jsonObject.optString("subject"));
            item.setPlatformCode(jsonObject.optString("platformCode"));
            item.setNeedAnswer(jsonObject.optString("needAnswer"));
            item.setQuestionNum(jsonObject.optInt("questionNum"));
            item.setRightNum(jsonObject.optInt("rightNum"));
            item.setServerTime(jsonObject.optString("serverTime"));
            item.setNewWorkExtraBeanList(parserNewWorkExtraBeanList(jsonObject.optJSONArray("fileResources")));
            item.setClassInfoBeans(parserClassInfoBeanList(jsonObject.optJSONArray("hwClasses")));
        }
        return item;
    }

    /**
     * An element that is not an object comes back from optJSONObject as null, and
     * parserNewWorkExtraBean turns null into an empty bean. So every element adds exactly one
     * entry, and the list length equals the array length.
     */
    private static List<NewWorkExtraBean> parserNewWorkExtraBeanList(JSONArray jsonArray) {
        List<NewWorkExtraBean> list = new ArrayList<NewWorkExtraBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(NewWorkExtraBean.parserNewWorkExtraBean(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Each element is passed to WorkClassInfoBean.parserClassInfoBean, including null for an
     * element that is not an object, and whatever it returns is added.
     */
    private static List<WorkClassInfoBean> parserClassInfoBeanList(JSONArray jsonArray) {
        List<WorkClassInfoBean> list = new ArrayList<WorkClassInfoBean>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(WorkClassInfoBean.parserClassInfoBean(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }
}
