/*
 * Holds the server base addresses and the endpoint URLs built from them. Every endpoint constant
 * is ROOT_URL or ROOT_CMS_URL plus a path, joined once when the class loads. The two root
 * constants alone therefore decide which environment all requests reach.
 */
package com.cylalix.hxx.work.http;

public class UrlUtils {
	// 测试接口 
	public static final String URL_TEST_D = com.cylalix.hxx.http.utils.UrlUtil.server("http://kcapi.d.courseservice.example/coursecenter_api/"); // d环境
	public static final String URL_TEST_T = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.11:30018/coursecenter_api/"); // T环境
	public static final String URL_FORMAL = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.10:21214/coursecenter_api/"); // 预发布，正式接口
	
	/**
	 * The CMS bases serve only CMS_UPLOAD_BOS_FILE, whose path begins with a slash.
	 */
	public static final String URL_CMS_T = com.cylalix.hxx.http.utils.UrlUtil.server("http://res.t.courseservice.example:30005/cms-gateway/"); // cms文件接口T
	public static final String URL_CMS_D = com.cylalix.hxx.http.utils.UrlUtil.server("http://cmsgate.d.courseservice.example/cms-gateway"); // cms文件接口d
	public static final String URL_CMS_F = com.cylalix.hxx.http.utils.UrlUtil.server("http://res.courseservice.example:22005/cms-gateway/"); // cms文件接口正式
	public static final String URL_PRE_RELEASE = com.cylalix.hxx.http.utils.UrlUtil.server("http://203.0.113.12:8003/"); 
	
	
	/**
	 * ROOT_URL uses URL_FORMAL and ROOT_CMS_URL uses URL_CMS_F. To reach another environment,
	 * point both at the matching bases, because every endpoint is a static final string computed
	 * from them at class load.
	 */
	public static final String ROOT_URL = URL_FORMAL;
	public static final String ROOT_CMS_URL = URL_CMS_F ;

	/* 获取指导方针详情 */
	public static final String GUIDANCEPUSHDETAIL = ROOT_URL + "guidance/guidancePushDetail";
	/* 增加回复  */
	public static final String GUIDANCADDANSWER = ROOT_URL + "guidance/addAnswer";

	/* 课后作业详情 */
	public static final String HOMEWORKDETAILNEW =  ROOT_URL + "homeWork/homeWorkDetailNew";
	/* 获取作业详情(一题一页版－试题用) */
	public static final String EXAM_QUESTION_DETAIL = ROOT_URL + "examstu/exerciseInit";
	/* 答案提交接口 */
	public static final String EXAM_COMMIT_ANSWER = ROOT_URL + "examstu/exerciseSave";
	/* 考试完结分析视图 */
	public static final String EXAM_ANALYZE_DETAIL = ROOT_URL + "exampublish/analyzeDetail";
	
	/* 点赞 */
	public static final String HOMEWORK_PRAISED = ROOT_URL + "homeWork/praised";
	/* 取消点赞 */
	public static final String HOMEWORK_DELETEPRAISED = ROOT_URL + "homeWork/deletePraised";
	
	/* 提交作业 */
	public static final String COMMITHOMEWORKT4 =ROOT_URL + "homeWork/commitHomeWorkT4";
	
	/* 作业反馈列表 */
	public static final String HWGUIDANCELISTNEW = ROOT_URL +  "hwGuidance/hwGuidanceListNew";
	
	/* 	1.5.28	混合作业提交接口 */
	public static final String COMMITBLENDHOMEWORK = ROOT_URL + "homeWork/commitBlendHomeWork";
	
	/* 课程点赞 */
	public static final String PRAISE = ROOT_URL + "guidance/praise";
	
	/* 取消课程点赞 */
	public static final String CANCLEPRAISE = ROOT_URL + "guidance/cancelPraise";
	
	/* 	cms实现校验功能 */
	public static final String CMS_UPLOAD_BOS_FILE = ROOT_CMS_URL + "/finishUploadBosFile";
}
