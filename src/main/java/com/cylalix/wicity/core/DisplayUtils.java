package com.cylalix.wicity.core;

import android.content.res.Resources;

public class DisplayUtils {
	/**
	 * Read once from system resources at class load, so it does not follow per-context density
	 * changes.
	 */
	public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

	/**
	 * convert pixel to dip
	 * 
	 * @param pixel
	 * @return
	 */
	public static int pixelToDip(int pixel) {
		// Adding 0.5 before truncation rounds to nearest for positive input, e.g. 3 px at density
		// 2.0 gives 1.5 + 0.5 = 2 dip.
		return (int) (pixel / DENSITY + 0.5f);
	}

	/**
	 * convert dip to pixel
	 * 
	 * @param dip
	 * @return
	 */
	public static int dipToPixel(int dip) {
		return (int) (dip * DENSITY + 0.5f);
	}
}
