/*
 * Static wrappers over android.util.Log where the one-argument forms log under the shared TAG and
 * the two-argument forms use the given string as the tag.
 */
package com.branofen.app.utils;

import android.util.Log;

public class LogUtils {
	public static final String TAG = "com.branofen.app";

	public static void e(String method, Object message) {
		// Appending an empty string turns a null message into the text null, so logging never
		// receives a null.
		Log.e(method, message + "");
	}

	public static void i(String method, Object message) {
		Log.i(method, message + "");
	}

	public static void e(Object message) {
		Log.e(TAG, message + "");
	}

	public static void i(Object message) {
		Log.i(TAG, message + "");
	}
	public static void w(String method, Object message) {
		Log.w(method, message + "");
	}

	public static void d(String method, Object message) {
		Log.d(method, message + "");
	}
}
