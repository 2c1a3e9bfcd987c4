/*
 * Adds doubles through BigDecimal. For example, 0.1 and 0.2 give 0.3, where plain double addition
 * gives 0.30000000000000004.
 */
package com.drarevio.common.util;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on doubles.
 */
public class ArithBigDecimal {

	/**
	 * @return v1 + v2, added as the decimals the doubles print as
	 */
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}
}
