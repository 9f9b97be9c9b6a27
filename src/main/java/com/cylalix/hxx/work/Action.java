/*
 * Declares the intent action strings that screens use to ask for a pick or a multiple pick of
 * media or files for a given upload target, so that sender and receiver share one spelling.
 */
package com.cylalix.hxx.work;

public class Action {
	
	/**
	 * A sender and receiver match only when these values are equal character for character, so
	 * renaming a value breaks every filter or check that compares against it.
	 */
	public static final String ACTION_PICK = "net.whty.app.eyu.ACTION_PICK_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG";
	/**
	 * This value and the reply-upload one have no trailing suffix, unlike the rest, so copy them
	 * exactly as written.
	 */
	public static final String ACTION_VIDEO_PICK = "net.whty.app.eyu.ACTION_VIDEO_PICK";
	public static final String ACTION_VIDEO_MULTIPLE_PICK = "net.whty.app.eyu.ACTION_VIDEO_MULTIPLE_PICK";
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG";
	public static final String ACTION_MULTIPLE_PICK_TO_REPLY_UPLOAD = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_REPLY_UPLOAD";
	public static final String ACTION_MULTIPLE_PICK_TO_RESOURCES = "net.whty.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG";
	
}
