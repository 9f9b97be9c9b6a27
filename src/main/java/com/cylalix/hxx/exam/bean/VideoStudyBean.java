/*
 * Holds one video study record as plain strings: a question id, body, answer and analysis, a video
 * link and an image link, knowledge, package and subject names, and two time values. Every field
 * is a String, including q_id and both times, so any numeric or date meaning must be parsed by
 * whoever reads them. All fields stay null until their setters run.
 */
package com.cylalix.hxx.exam.bean;

import java.io.Serializable;

public class VideoStudyBean implements Serializable
{
    
    private String knowledge_name;
    
    private String pkg_name;
    
    /**
     * time and study_time are both free-form strings; nothing here fixes their format or relates
     * one to the other.
     */
    private String time;
    
    private String sub_name;
    
    private String q_video_url;
    
    private String study_time;
    
    /**
     * q_id is a String here but an int in ProblemContentBean, so copying a value between the two
     * needs an explicit conversion.
     */
    private String q_id;
    
    private String q_vedio_image_url;
    
    private String q_body;
    
    private String q_analysis;
    
    private String q_answer;
    
    public String getQ_video_url()
    {
        return q_video_url;
    }
    
    public void setQ_video_url( String q_video_url )
    {
        this.q_video_url = q_video_url;
    }
    
    public String getQ_vedio_image_url()
    {
        return q_vedio_image_url;
    }
    
    public void setQ_vedio_image_url( String q_vedio_image_url )
    {
        this.q_vedio_image_url = q_vedio_image_url;
    }
    
    public String getQ_body()
    {
        return q_body;
    }
    
    public void setQ_body( String q_body )
    {
        this.q_body = q_body;
    }
    
    public String getQ_answer()
    {
        return q_answer;
    }
    
    public void setQ_answer( String q_answer )
    {
        this.q_answer = q_answer;
    }
    
    public String getQ_analysis()
    {
        return q_analysis;
    }
    
    public void setQ_analysis( String q_analysis )
    {
        this.q_analysis = q_analysis;
    }
    
    public String getKnowledge_name()
    {
        return knowledge_name;
    }
    
    public void setKnowledge_name( String knowledge_name )
    {
        this.knowledge_name = knowledge_name;
    }
    
    public String getPkg_name()
    {
        return pkg_name;
    }
    
    public void setPkg_name( String pkg_name )
    {
        this.pkg_name = pkg_name;
    }
    
    public String getSub_name()
    {
        return sub_name;
    }
    
    public void setSub_name( String sub_name )
    {
        this.sub_name = sub_name;
    }
    
    public String getTime()
    {
        return time;
    }
    
    public void setTime( String time )
    {
        this.time = time;
    }
    
    public String getStudy_time()
    {
        return study_time;
    }
    
    public void setStudy_time( String study_time )
    {
        this.study_time = study_time;
    }
    
    public String getQ_id()
    {
        return q_id;
    }
    
    public void setQ_id( String q_id )
    {
        this.q_id = q_id;
    }
    
}
