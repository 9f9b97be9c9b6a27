/*
 * Holds only static string constants: two SQLite database file names and the names of local tables
 * covering account information, version numbers, push messages, recordings, downloads, classes,
 * schools and years.
 */
package com.cylalix.hxx.db;

public class ConstSQLite {

    // 数据库名称
    public static final String DATABASE_NAME = "whty_wriecity.db";

	/**
	 * Distinct from DATABASE_NAME, so the two names refer to different database files.
	 */
	public static final String HXX_DB = "hxx_local.db";
	
	public static final String HXX_ACCOUNT_INFORMATION = "hxx_account_information";//个人信息数据表
    public static final String HXX_PRACTICE_EDITION = "hxx_practice_edition";//练习版本号数据表
    public static final String HXX_SUBJECT_EDITION = "hxx_subject_edition";//卷子版本号数据表
    public static final String HXX_PUSH_MESSAGE = "hxx_push_message";//推送消息类型数据表
    public static final String HXX_VIDEO_RECORDING = "hxx_video_ecording";//视频或录音
    public static final String HXX_EXAM_TYPE = "hxx_exam_type"; // 获取试卷分类
    public static final String HXX_MY_DOWNLOAD = "hxx_my_download";// 我的下载
    public static final String HXX_CLASS_TABLE = "hxx_class_local";//班级本地数据表
    public static final String HXX_SCHOOL_TABLE = "hxx_school_local";//学校本地数据表
    public static final String HXX_YEAR = "hxx_year"; // 获取年份  
    
}
