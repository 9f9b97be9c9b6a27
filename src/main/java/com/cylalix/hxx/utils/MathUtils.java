/*
 * Does decimal arithmetic through BigDecimal to avoid binary floating-point error in division and
 * in converting fen amounts to yuan.
 */
package com.cylalix.hxx.utils;

import java.math.BigDecimal;

/**
 * 精确运算
 */
public class MathUtils {

	/**
	 * v1 / v2 rounded half-up to scale decimals, e.g. div(1, 3, 2) gives 0.33. A negative scale
	 * throws IllegalArgumentException, a zero divisor ArithmeticException.
	 */
	public static double div(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Going through Double.toString keeps the shortest decimal form, so 0.1 becomes exactly
		// 0.1 rather than the long binary expansion that new BigDecimal(0.1) would give.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 分转元: an amount in fen, written as an integer, becomes yuan with two decimals, e.g. "1990"
	 * gives "19.90" and "-5" gives "-0.05". Anything else (null, "", "12.5") throws.
	 */
	public static String changeF2Y(String amount) throws Exception {
		if (amount == null || !amount.matches("-?[0-9]+")) {
			throw new Exception("金额格式有误: " + amount);
		}
		// movePointLeft(2) on an integer already gives scale 2, e.g. 1990 becomes 19.90;
		// setScale(2) keeps the scale fixed, and toPlainString prevents exponent notation.
		return new BigDecimal(amount).movePointLeft(2).setScale(2).toPlainString();
	}
}
