/*
 * Builds a color filter that paints every pixel with the given color's red, green and blue while
 * keeping each pixel's own alpha.
 */
package com.cylalix.hxx.work.dialog;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;

public class ColorUtils {
	
	public static ColorFilter getColorFilter(int color) {
		// For 0x336699, red is 0x330000 / 0xffff = 51 by integer division.
		float redColor = (0xff0000 & color) / 0xffff ; // red color
		float greenColor = (0xff00 & color) / 0xff ; // green color
		float blueColor = (0xff & color); // blue color
		
		float[] colorTransform = { 0, 0, 0, 0, redColor, 0, 0, 0, 0, greenColor,
								   0, 0, 0, 0, blueColor, 0, 0, 0, 1, 0 };

		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorTransform);
		return colorFilter;
	}
}
