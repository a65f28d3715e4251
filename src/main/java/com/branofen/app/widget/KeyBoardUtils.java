/*
 * Hides the soft keyboard of an activity's window.
 */
package com.branofen.app.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具
 */
public class KeyBoardUtils {
	private KeyBoardUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * 隐藏当前焦点窗口的软键盘, 没有焦点时不做处理
	 */
	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The focused view's window token identifies the window. Flag 0 hides the keyboard
			// even when it was shown explicitly, and without a focused view there is no token to
			// pass.
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
