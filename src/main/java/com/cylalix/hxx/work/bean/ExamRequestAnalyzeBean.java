/*
 * Wraps a server reply for an exam analysis. The "data" object is parsed into an ExamAnalyzeBean
 * and kept next to the reply's "desc" and "result" strings.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ExamRequestAnalyzeBean implements Serializable {

    
    private static final long serialVersionUID = 1L;
    
    private ExamAnalyzeBean bean;
    private String desc;
    private String result;
    
    /**
     * A null json leaves all three fields null. Otherwise a missing "desc" or "result" becomes "",
     * and a missing "data" reaches ExamAnalyzeBean.paserBean as null, which yields an empty
     * analysis bean rather than null.
     */
    public static ExamRequestAnalyzeBean paserBean(JSONObject json){
        ExamRequestAnalyzeBean bean = new ExamRequestAnalyzeBean();
        
        if (json != null) {
            bean.setBean(ExamAnalyzeBean.paserBean(json.optJSONObject("data")));
            bean.setDesc(json.optString("desc"));
            bean.setResult(json.optString("result"));
        }
        
        return bean;
    }

    public ExamAnalyzeBean getBean() {
        return bean;
    }

    public void setBean(ExamAnalyzeBean bean) {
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
