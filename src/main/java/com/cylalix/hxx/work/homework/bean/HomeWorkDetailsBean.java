package com.cylalix.hxx.work.homework.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level detail payload: the homework info, the student submissions and a result string.
 */
public class HomeWorkDetailsBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<NewWorkStudentSubmitBean> students;
    private HomeWorkInfoBean hwInfo;
    private String result;

    public List<NewWorkStudentSubmitBean> getStudents() {
        return students;
    }

    public void setStudents(List<NewWorkStudentSubmitBean> students) {
        this.students = students;
    }

    public HomeWorkInfoBean getHwInfo() {
        return hwInfo;
    }

    public void setHwInfo(HomeWorkInfoBean hwInfo) {
        this.hwInfo = hwInfo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

}
