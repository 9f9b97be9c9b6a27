/*
 * Builds the object name under which a work attachment is uploaded to the cloud storage bucket.
 */
package com.cylalix.hxx.work.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 作业附件在云存储桶中的对象名
 */
public class BosUtils {

	/**
	 * 按上传日期分目录, 文件名前加上传时刻以免重名: hxx/work/yyyyMMdd/毫秒_文件名
	 */
	public static String getCloudDirPath(String fileName) {
		// The day folder follows the device clock and its default time zone.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		return "hxx/work/" + day + "/" + System.currentTimeMillis() + "_" + fileName;
	}
}
