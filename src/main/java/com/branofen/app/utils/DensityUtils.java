/*
 * Converts dp and sp sizes to whole pixels using the context's display metrics.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {
	private DensityUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, float dpVal) {
		// The cast truncates: 1.5 dp at density 1.5 is 2.25 px and returns 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * sp转px
	 */
	public static int sp2px(Context context, float spVal) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal,
				context.getResources().getDisplayMetrics());
	}
}
