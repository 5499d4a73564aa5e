/*
 * Multiplies and subtracts floats through BigDecimal values built from each float's shortest
 * decimal string, so the exact decimal result is rounded back to float only once, at the end.
 */
package com.dorvonia.suishenshang.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算，避免金额和积分出现舍入误差
 */
public class Arith {

	public static float mul(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.multiply(b2).floatValue();
	}

	public static float sub(float v1, float v2) {
		BigDecimal b1 = new BigDecimal(Float.toString(v1));
		BigDecimal b2 = new BigDecimal(Float.toString(v2));
		return b1.subtract(b2).floatValue();
	}
}
