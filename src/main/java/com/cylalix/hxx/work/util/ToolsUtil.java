/*
 * Turns a byte count into a short size label by dividing by powers of 1024.
 */
package com.cylalix.hxx.work.util;

import java.text.DecimalFormat;

public class ToolsUtil {

	public static String formetFileSize(long fileS) {// 转换文件大小
		String fileSizeString;
		// "#.00" forces two decimals and drops a leading zero: 512 gives "512.00B", 1536 gives
		// "1.50KB"; zero is handled apart as "0KB".
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS == 0) {
			fileSizeString = "0KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
}
