/*
 * Plain holder with no parser; the response fields are filled through the setters.
 */
package com.cylalix.hxx.work.homework.bean;

/**
 * 确认通知接口的返回: 结果码、说明与确认记录id
 */
public class HomeWorkCommitBean {
    private String result;
    private String desc;
    private String aid;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }
}
