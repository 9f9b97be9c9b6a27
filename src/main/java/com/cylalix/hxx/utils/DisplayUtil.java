/*
 * Reads the context's display metrics to convert dp to pixels and to report the screen size in
 * pixels; nothing is cached, so every call reads the metrics afresh.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 */
public class DisplayUtil {

	/**
	 * dp to px with the context's density, rounded to nearest: 10dp at density 2.0 gives 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
		// truncating: 1.5dp at density 1.5 is 2.25, plus 0.5 gives 2.75, which casts to 2.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}
