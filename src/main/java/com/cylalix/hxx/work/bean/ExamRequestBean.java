/*
 * Wraps a server reply for an exam. The "data" object is parsed through ExamBean.paserBean from
 * the exam.bean package and kept with the reply's "desc" and "result" strings.
 */
package com.cylalix.hxx.work.bean;

import com.cylalix.hxx.work.exam.bean.ExamBean;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestBean implements Serializable {

    
    private static final long serialVersionUID = 1L;
    
    private ExamBean bean;
    private String desc;
    private String result;
    
    /**
     * A null json leaves all three fields null. Otherwise an absent "desc" or "result" is stored
     * as "", and an absent "data" is passed on as null for ExamBean.paserBean to deal with.
     */
    public static ExamRequestBean paserBean(JSONObject json){
        ExamRequestBean bean = new ExamRequestBean();
        
        if (json != null) {
            bean.setBean(ExamBean.paserBean(json.optJSONObject("data")));
            bean.setDesc(json.optString("desc"));
            bean.setResult(json.optString("result"));
        }
        
        return bean;
    }

    public ExamBean getBean() {
        return bean;
    }

    public void setBean(ExamBean bean) {
        this.bean = bean;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    
    

    
}
