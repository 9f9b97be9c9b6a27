package com.cylalix.hxx.work.homework.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 老师对一次提交的评语
 */
public class NewWorkStudentSubmitCommentBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String evaluateTime;

    /**
     * Null-tolerant: a null object gives an empty bean.
     */
    public static NewWorkStudentSubmitCommentBean parser(JSONObject jb) {
        NewWorkStudentSubmitCommentBean bean = new NewWorkStudentSubmitCommentBean();
        if (jb != null) {
            bean.content = jb.optString("content");
            bean.evaluateTime = jb.optString("evaluateTime");
        }
        return bean;
    }
}
