/*
 * Shows short toasts from any thread by posting to the main looper, reusing one Toast so a new
 * message replaces the one on screen. init must supply the context before the first toast.
 */
package com.branofen.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Used only when the first toast is created, so later init calls do not change the existing
	 * toast's context.
	 */
	private static Context mContext;

	protected static Toast toast;

	public static final void init(Context context) {
		mContext = context;
	}

	public static void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Created lazily on the first show; later calls only change its text.
				if (toast == null) {
					toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
				} else {
					toast.setText(text);
				}
				toast.show();
			}
		});
	}

	public static void showToast(final int resId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
				} else {
					toast.setText(resId);
				}
				toast.show();
			}
		});
	}
}
