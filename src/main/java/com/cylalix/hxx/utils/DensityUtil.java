/*
 * Converts dp to px by delegating to DisplayUtil.dip2px, which rounds to the nearest pixel.
 */
package com.cylalix.hxx.utils;

import android.content.Context;

/**
 * dp/px 换算, the same conversion as {@link DisplayUtil}.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}
}
