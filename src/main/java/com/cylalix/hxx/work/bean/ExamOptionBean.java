/*
 * Holds one answer option of an exam question as read from JSON: its text, letter label,
 * right/wrong flag, order number and selection flag. It also holds a count and a nested list of
 * result beans, which ExamResultBean.paserList builds. paserList maps a JSON array to options by
 * calling paserBean on each element. The int constants name the 1/0 values that isRight and
 * selected are compared against.
 */
package com.cylalix.hxx.work.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamOptionBean implements Serializable {

    
    private static final long serialVersionUID = 1L;
    
    /**
     * These are the values isRight is checked against. Parsing does not limit isRight to them, so
     * any int from the JSON is stored.
     */
    public static final int RIGHT = 1;
    public static final int WRONG = 0;
    
    /**
     * These are the values for selected. As with isRight, whatever int the JSON carries is kept.
     */
    public static final int SELECTED_YES = 1;
    public static final int SELECTED_NO = 0;
    
    private String content;
    private String orderABC;
    private int isRight;
    
    private int orderNum;
    private int selected;
    /**
     * This count is read straight from the JSON and is not derived from resultList, so the two can
     * differ.
     */
    private int resultSize;
    private List<ExamResultBean> resultList;
    
    /**
     * Missing keys fall back to org.json defaults: "" for strings and 0 for ints. An absent
     * isRight therefore reads as WRONG and an absent selected as SELECTED_NO. A null json leaves
     * the strings and resultList null and the ints 0.
     */
    public static ExamOptionBean paserBean(JSONObject json){
        ExamOptionBean bean = new ExamOptionBean();
        
        if (json != null) {
            bean.setContent(json.optString("content"));
            bean.setOrderABC(json.optString("orderABC"));
            bean.setIsRight(json.optInt("isRight"));
            
            bean.setOrderNum(json.optInt("orderNum"));
            bean.setSelected(json.optInt("selected"));
            bean.setResultSize(json.optInt("resultSize"));
            bean.setResultList(ExamResultBean.paserList(json.optJSONArray("resultList")));

        }
        
        return bean;
    }
    
    /**
     * A null array yields an empty list. Each index is parsed through paserBean, so an element
     * that is not an object becomes a default option instead of being dropped.
     */
    public static List<ExamOptionBean> paserList(JSONArray jsonArray){
        List<ExamOptionBean> list = new ArrayList<ExamOptionBean>();
        
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(paserBean(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderABC() {
        return orderABC;
    }

    public void setOrderABC(String orderABC) {
        this.orderABC = orderABC;
    }

    public int getIsRight() {
        return isRight;
    }

    public void setIsRight(int isRight) {
        this.isRight = isRight;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getResultSize() {
        return resultSize;
    }

    public void setResultSize(int resultSize) {
        this.resultSize = resultSize;
    }

    public List<ExamResultBean> getResultList() {
        return resultList;
    }

    public void setResultList(List<ExamResultBean> resultList) {
        this.resultList = resultList;
    }
}
