/*
 * Adds a dots-per-inch lookup, read from the context's display metrics, to the inherited size and
 * dp helpers.
 */
package com.cylalix.bluetooth.note.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算: 宽高和 dp 换算沿用 com.cylalix.hxx.utils.DisplayUtil，这里加上屏幕密度
 */
public class DisplayUtil extends com.cylalix.hxx.utils.DisplayUtil {

	/**
	 * 屏幕密度(dpi)
	 */
	public static int getDisplayDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
