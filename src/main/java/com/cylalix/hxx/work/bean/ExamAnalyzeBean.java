/*
 * Turns the JSON for an exam analysis into a bean that holds one member, one paper and a list of
 * questions. Each part is handed to its own bean's parser under the keys "member", "paper" and
 * "questionList". paserList applies the same parsing to each element of an array. The class is
 * Serializable, so the nested beans it holds are serialized along with it.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamAnalyzeBean implements Serializable {

    
    private static final long serialVersionUID = 1L;
    
    private ExamAnalyzeMemberBean member;
    private ExamPaperBean paper;
    private List<ExamQuestionBean> questionList;
    
    /**
     * With a null argument the three fields stay null and an empty bean is returned. Otherwise
     * each key's value goes to its nested parser as is, which means null when the key is absent.
     */
    public static ExamAnalyzeBean paserBean(JSONObject json){
        ExamAnalyzeBean bean = new ExamAnalyzeBean();
        
        if (json != null) {
            bean.setMember(ExamAnalyzeMemberBean.paserBean(json.optJSONObject("member")));
            bean.setPaper(ExamPaperBean.paserBean(json.optJSONObject("paper")));
            bean.setQuestionList(ExamQuestionBean.paserList(json.optJSONArray("questionList")));
        }
        
        return bean;
    }
    
    /**
     * A null array gives an empty list. An element that is not an object reaches paserBean as null
     * and becomes an empty bean, so the list always has jsonArray.length() entries.
     */
    public static List<ExamAnalyzeBean> paserList(JSONArray jsonArray){
        List<ExamAnalyzeBean> list = new ArrayList<ExamAnalyzeBean>();
        
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(paserBean(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    public ExamAnalyzeMemberBean getMember() {
        return member;
    }

    public void setMember(ExamAnalyzeMemberBean member) {
        this.member = member;
    }

    public ExamPaperBean getPaper() {
        return paper;
    }

    public void setPaper(ExamPaperBean paper) {
        this.paper = paper;
    }

    public List<ExamQuestionBean> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<ExamQuestionBean> questionList) {
        this.questionList = questionList;
    }
    
  
}
