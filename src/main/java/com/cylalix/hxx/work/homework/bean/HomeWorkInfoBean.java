/*
 * Describes one after-class homework and parses it from JSON. Unlike the sibling parsers, parser
 * returns null for a null object instead of an empty bean, so every caller must check the result.
 * For a present object it copies each status string as sent and hands the attachment array to
 * NewWorkExtraBean.parserList.
 */
package com.cylalix.hxx.work.homework.bean;

import com.cylalix.hxx.work.bean.NewWorkExtraBean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 课后作业信息: hasSubmit "1"可提交 "2"已提交, isPublic "Y"/"N", hwType t t1 t2 t3 t4
 */
public class HomeWorkInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String hwId;
    private String hwType;
    /**
     * Kept as a string code. A missing key parses to an empty string, which matches neither code
     * listed above.
     */
    private String hasSubmit;
    /**
     * Also a text flag. An absent key becomes an empty string rather than "N".
     */
    private String isPublic;
    private String content;
    private String ownerName;
    /**
     * Stored exactly as the server formats it; no date parsing happens here.
     */
    private String planFinishTime;
    private List<NewWorkExtraBean> fileResources;

    public String getHwId() {
        return hwId;
    }

    public void setHwId(String hwId) {
        this.hwId = hwId;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getHasSubmit() {
        return hasSubmit;
    }

    public void setHasSubmit(String hasSubmit) {
        this.hasSubmit = hasSubmit;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public List<NewWorkExtraBean> getFileResources() {
        return fileResources;
    }

    public void setFileResources(List<NewWorkExtraBean> fileResources) {
        this.fileResources = fileResources;
    }

    /**
     * A null object gives null, so the caller keeps no hwInfo.
     */
    public static HomeWorkInfoBean parser(JSONObject jb) {
        if (jb == null) {
            return null;
        }
        HomeWorkInfoBean bean = new HomeWorkInfoBean();
        // Every string field goes through optString, so a present object never leaves one null; a
        // missing key gives an empty string.
        bean.setHwId(jb.optString("hwId"));
        bean.setHwType(jb.optString("hwType"));
        bean.setHasSubmit(jb.optString("hasSubmit"));
        bean.setIsPublic(jb.optString("isPublic"));
        bean.setContent(jb.optString("content"));
        bean.setOwnerName(jb.optString("ownerName"));
        bean.setPlanFinishTime(jb.optString("planFinishTime"));
        bean.setFileResources(NewWorkExtraBean.parserList(jb.optJSONArray("fileResources")));
        return bean;
    }
}
