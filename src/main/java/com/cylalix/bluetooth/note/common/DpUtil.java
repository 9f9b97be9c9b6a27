/*
 * Converts dp to whole pixels using the system density; adding 0.5 before truncation rounds the
 * result, so 10dp at density 2.75 gives 28.
 */
package com.cylalix.bluetooth.note.common;

import android.content.res.Resources;

/**
 * dp 与 px 换算，按系统屏幕密度
 */
public class DpUtil {

	public static int dip2px(float dpValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
