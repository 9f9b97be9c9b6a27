package com.cylalix.whtydown;

import android.net.Uri;

/**
 * 下载表的地址与下载状态码: 1xx 进行中，2xx 成功，4xx/5xx 失败
 */
public final class Downloads {

	public static final Uri CONTENT_URI = Uri.parse("content://com.cylalix.whtydown/my_downloads");

	private Downloads() {
	}

	/** 已结束，成功或失败 */
	public static boolean isStatusCompleted(int status) {
		return (status >= 200 && status < 300) || (status >= 400 && status < 600);
	}

	public static boolean isStatusSuccess(int status) {
		return status >= 200 && status < 300;
	}

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}
}
