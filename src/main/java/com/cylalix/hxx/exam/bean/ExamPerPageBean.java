/*
 * Describes one exam page: whether it is a compound question, whether it is objective, and the
 * title and content beans to render; the flags default to false and the beans to null until set.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

public class ExamPerPageBean implements Serializable {
    
    // 是否为复合题页面
    private boolean isComplex;
    
    // 客观题页面 true 客观题 否则为主观题
    private boolean isObjective;
    
    // 标题bean
    private ProblemTitleBean ptBean;
    
    // 题目内容bean
    private ProblemContentBean pcBean;

    public ProblemTitleBean getPtBean() {
        return ptBean;
    }

    public void setPtBean(ProblemTitleBean ptBean) {
        this.ptBean = ptBean;
    }

    public ProblemContentBean getPcBean() {
        return pcBean;
    }

    public void setPcBean(ProblemContentBean pcBean) {
        this.pcBean = pcBean;
    }

    public boolean isObjective() {
        return isObjective;
    }

    public void setObjective(boolean isObjective) {
        this.isObjective = isObjective;
    }

    public boolean isComplex() {
        return isComplex;
    }

    public void setComplex(boolean isComplex) {
        this.isComplex = isComplex;
    }
    
}
