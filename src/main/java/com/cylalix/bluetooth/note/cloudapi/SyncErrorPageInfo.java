/*
 * One error-book page as serialized by Gson, with filePath sent as "imgPath"; the source and
 * question-type fields start from fixed defaults, and Serializable lets lists of pages be cached.
 */
package com.cylalix.bluetooth.note.cloudapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncErrorPageInfo implements Serializable{
    /**
     * source name : 墨香笔记
     * q type code : t3
     * q type name : 解答题
     */

    public String ctime;
    public String sourceCode ="YOUR_SOURCE_CODE";
    public String sourceName ="墨香笔记";
    public String subjectCode;
    public String subjectName;
    public String paperCode;
    public String paperName;
    public String qTypeCode ="t3";
    public String qTypeName ="解答题";
    public String qType;
    @SerializedName("imgPath")
    public String filePath;
    private String qCode;
    /**
     * DataSyncService compares this length with the snapshot's to decide whether a page changed
     * since the last accepted upload.
     */
    long fileLength;

    public SyncErrorPageInfo() {
    }

    /**
     * qCode takes the qType value here, and the source and question-type fields keep their
     * defaults.
     */
    public SyncErrorPageInfo(String ctime, String subjectCode, String paperCode, String paperName, String filePath, String qType, long fileLength,String subjectName) {
        this.ctime = ctime;
        this.subjectCode = subjectCode;
        this.paperCode = paperCode;
        this.paperName = paperName;
        this.filePath = filePath;
        this.qType = qType;
        this.qCode = qType;
        this.fileLength = fileLength;
        this.subjectName = subjectName;
    }

    /**
     * Copies every field of info into this object, private ones included, and returns nothing;
     * DataSyncService uses it to build the upload copy before replacing filePath.
     */
    public void  getNew(SyncErrorPageInfo info){
        this.qCode = info.qCode;
        this.ctime = info.ctime;
        this.subjectCode = info.subjectCode;
        this.paperCode = info.paperCode;
        this.paperName = info.paperName;
        this.sourceCode = info.sourceCode;
        this.sourceName = info.sourceName;
        this.qTypeCode = info.qTypeCode;
        this.qTypeName = info.qTypeName;
        this.qType = info.qType;
        this.fileLength = info.fileLength;
        this.filePath = info.filePath;
        this.subjectName = info.subjectName;
    }
}
