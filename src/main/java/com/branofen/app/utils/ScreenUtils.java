/*
 * Reads the screen width, the screen height and the status bar height in pixels from the context's
 * resources.
 */
package com.branofen.app.utils;

import android.content.Context;

public class ScreenUtils {
	private ScreenUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 状态栏高度(px),取不到时为0
	 */
	public static int getStatusHeight(Context context) {
		// Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
		// when no such resource exists, which gives the 0 result.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
