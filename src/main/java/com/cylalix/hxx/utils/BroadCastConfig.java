/*
 * Action strings for app-wide broadcasts such as logout, login success, uploads, task submission
 * and the heartbeat. ACTION_BEAT is the action BeatUtils puts on alarm intents and BeatReceiver
 * checks, and ACTION_RESTART_BEAT is what BeatReceiver sends when the network returns. A sender
 * and a receiver only match when they use the same string.
 */
package com.cylalix.hxx.utils;

/**
 * 广播常量集合
 *
 */
public class BroadCastConfig {
	/**
	 * 退出登录
	 */
	public static final String ACTION_LOGOUT = "action.logout";
	
	/**
	 * 首页刷新数字
	 */
	public static final String ACTION_HOME_REFRESH = "action.refresh";
	
	/**
	 * 登录成功
	 */
	public static final String ACTION_LOGINSUCCESS = "action.loginsuccess";
	
	/**
	 * 修改手机号
	 */
	public static final String ACTION_MODIFYPHONENUM = "action.modifyPhoneNum";
	
	/**
	 * 上传头像
	 */
	public static final String ACTION_UPLOADHEADIMAGE = "action.uploadheadimage";
	
	/**
	 * 修改年级
	 */
	public static final String ACTION_UPDATEGRADE = "action.updategrade";

	/**
	 * 刷新练习主页面
	 */
	public static final String ACTION_REFRESH_PRACTICEMAIN = "action.refresh.practicemain";

	/**
	 * 刷新练习界面
	 */
	public static final String ACTION_REFRESH_PRACTICE = "action.refresh.practive";

	// 上传成功
	public static final String UPLOAD_SUCCESS = "com.hxx.action.upload_success";
	/**
	 * Shares its prefix with UPLOAD_SUCCESS but is a different string, so a receiver must register
	 * for each one separately.
	 */
	public static final String CONTINUE_UPLOAD_SUCCESS = "com.hxx.action.upload_success_continue";

	// 任务已经提交完成
	public static final String ACTION_SUBMIT = "action.submit";

	// 上传错题图片
	public static final String ACTION_UPLOADE_WRONG_PIC = "action.wrong.pic";

	/** 心跳-开始 **/
	public static final String ACTION_BEAT = "com.cylalix.hstudy.action_beat";
	/** 心跳-暂停 **/
	public static final String ACTION_PAUSE = "action.pause";
	/** 心跳-重新开始 **/
	public static final String ACTION_RESTART_BEAT = "action.restart.beat";
	/**
	 * No description is given; it matches only its exact string "action.praise".
	 */
	public static final String ACTION_PRAISE = "action.praise";

	/** 首页拼图的点播与课程 **/
	public static final String ACTION_COURSE = "action_course";
	/**
	 * Grouped with ACTION_COURSE under the same heading; both use underscores instead of dots.
	 */
	public static final String ACTION_ACHIEVEMENT = "action_achievement";
	
	//在线指导作业提交
	public static final String ACTION_GUIDANCE_WORKHANDIN = "action_guidance_workhandin";
	/**
	 * 保存成绩
	 */
	public static final String ACTION_AFFIRD = "action.affird";
	// 班级消息
	public static final String ACTION_MASSAGE = "action.massage";


	/**
	 * ACTION_TASKS is a prefix of ACTION_TASKS_BEGIN_END, but intent filters compare whole action
	 * strings, so neither one triggers the other.
	 */
	public static final String ACTION_TASKS = "action.tasks";

	public static final String ACTION_TASKS_BEGIN_END = "action.tasks.begin.end";

	/**
	 * Unlike the other constants it is mixed case, and action matching is case-sensitive.
	 */
	public static final String ACTION_SUBSCRIBEPAPERPACKAGE = "action.SubscribePaperPackage";
}
