/*
 * Both focus changes and text changes recompute the icon. Clearing the text on a tap triggers
 * onTextChanged with empty text, and that removes the icon again.
 */
package com.branofen.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.branofen.app.R;

/**
 * 带清除按钮的输入框: 获得焦点且有内容时右侧显示删除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText implements TextWatcher {
	private Drawable mClearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, draws each drawable with the bounds it already has.
		mClearDrawable = getResources().getDrawable(R.drawable.delete_icon);
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起时落在删除图标上则清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// The accepted x range is the strip between the text area's right edge and the right
			// padding, where the right drawable is drawn.
			setText("");
		}
		// The event still reaches EditText, so the tap also moves focus and the cursor as usual.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		// Keeps the left, top and bottom drawables and replaces only index 2, the right one.
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null,
				drawables[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
