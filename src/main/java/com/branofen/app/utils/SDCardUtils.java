/*
 * Static helpers for external storage: its root path, whether it is mounted, and a cache directory
 * that falls back to internal files storage.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.os.Environment;

public class SDCardUtils {
	private SDCardUtils() {
		// Throwing keeps the class static-only, even if the constructor is reached by reflection.
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 获取SD卡的根目录
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean hasSDCard() {
		// Only the mounted state counts, so read-only or shared storage returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 获取存储路径
	 */
	public static String getDir(Context context) {
		String cachePath;

		// 如果SD卡被移除,Caches则使用内存路径
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
			cachePath = context.getFilesDir().getAbsolutePath();
		else
			try {
				// 否则，使用SDCard路径
				cachePath = context.getExternalCacheDir().getAbsolutePath();
			} catch (NullPointerException e) {
				// 避免一些虚拟设备上会产生空指针异常,Caches则使用内存路径
				cachePath = context.getFilesDir().getAbsolutePath();
			}
		// Only the removed state picks internal storage up front; other states try the external
		// cache directory and fall back through the null pointer catch.
		return cachePath;
	}

}
