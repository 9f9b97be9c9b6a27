/*
 * Holds one subject entry with its chosen edition, textbook and volume ids and names, two boolean
 * flags and a nested list of EditionsBean. Every field is public and also has a getter and setter,
 * so writes through either path change the same value. Nothing checks or links the fields, so
 * callers must keep editionId, editionName and mEditionsList consistent.
 */
package com.cylalix.hxx.more.bean;

import com.cylalix.hxx.practice.bean.EditionsBean;

import java.io.Serializable;
import java.util.List;

/**
 * 账号信息，年级教材
 */
public class AccountInformationBean implements Serializable {

    public String subjectId;
    public String subjectName;
    public String sortNum;
    public String editionId;
    /**
     * Starts false by Java default; it is read through isIsfold and written through setIsfold.
     */
    public boolean isfold;
    /**
     * The getter and setter hand out and store this exact reference, so changes made to the
     * returned list show up in the bean.
     */
    public List<EditionsBean> mEditionsList;
    public String editionName;
    public String textbooksId;
    /**
     * Explicitly false; its accessor pair is isSelect() and setSelect, which share the field's
     * name.
     */
    public boolean isSelect = false;
    public String volumeId;
    public String volumeName;


    public AccountInformationBean() {
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSortNum() {
        return sortNum;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public boolean isIsfold() {
        return isfold;
    }

    public void setIsfold(boolean isfold) {
        this.isfold = isfold;
    }

    public List<EditionsBean> getmEditionsList() {
        return mEditionsList;
    }

    public void setmEditionsList(List<EditionsBean> mEditionsList) {
        this.mEditionsList = mEditionsList;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getTextbooksId() {
        return textbooksId;
    }

    public void setTextbooksId(String textbooksId) {
        this.textbooksId = textbooksId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }
}
