/*
 * Builds a DownloadBean from the url, the title and this app's package name, marks it to be opened
 * when finished, and passes it to DownloadUtils.downloadApk, which does the downloading.
 */
package com.cylalix.hxx.utils;

import android.content.Context;

import com.cylalix.whtydown.DownloadBean;
import com.cylalix.whtydown.DownloadUtils;

/**
 * 客户端升级下载: hands the apk over to the download list (com.cylalix.whtydown).
 */
public class DownLoadUtil {

	/** whtydown plugin type whose finished file is opened (installed) at once */
	private static final int PLUGIN_OPEN_ON_COMPLETE = 1;

	/**
	 * Queues url under the shown title. The row is keyed by this app's package name, so a new
	 * upgrade replaces an earlier one; when it completes the downloaded apk is opened.
	 */
	public static void down(Context context, String url, String title) {
		DownloadBean bean = new DownloadBean();
		bean.setDownloadUrl(url);
		bean.setName(title);
		bean.setAppid(context.getPackageName());
		bean.setPlugin(PLUGIN_OPEN_ON_COMPLETE);
		// Nothing is passed back to the caller, so this method cannot learn whether the download
		// started or succeeded.
		DownloadUtils.downloadApk(context, bean);
	}
}
