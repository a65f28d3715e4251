/*
 * Formats prices as text with exactly two decimals, returning an empty string for a null or empty
 * input.
 */
package com.branofen.app.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PriceUtils {
	public static String getPriceString(BigDecimal bd) {
		String priceStr = "";
		if (bd == null) {
			priceStr = "";
		} else {
			// The pattern 0.00 keeps a leading zero and two places, so 5 prints as 5.00 and 0.5 as
			// 0.50.
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			priceStr = decimalFormat.format(bd);
		}
		return priceStr;
	}

	public static String getPriceString(double price) {
		// Going through the double's string form keeps 1.1 as 1.1 rather than its binary
		// expansion.
		return getPriceString(new BigDecimal(price + ""));
	}

	public static String getPriceString(String price) {
		String priceStr = "";
		if (TextUtils.isEmpty(price)) {
			return priceStr;
		} else {
			return getPriceString(new BigDecimal(price));
		}
	}
}
