/*
 * A vertical scroll view, built on ScrollView4ScrollListener, that can insert frames as a header
 * or footer into its first child, which must be a LinearLayout. Each add posts a task that retries
 * every 10 ms until that child exists, then adds the frame once. Calls made before the content is
 * inflated therefore still take effect.
 */
package com.handmark.pulltorefresh.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ScrollView4Header extends ScrollView4ScrollListener {

	public ScrollView4Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(final FrameLayout frame) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Until a child exists, the task re-posts itself with a 10 ms delay and adds
				// nothing.
				if (getChildCount() > 0) {
					LinearLayout linearLayout = (LinearLayout) getChildAt(0);
					// Index 0 places the header before all current content.
					linearLayout.addView(frame, 0);
				} else {
					postDelayed(this, 10);
				}
			}
		}, 10);
	}

	public void addFooterView(final FrameLayout frame) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getChildCount() > 0) {
					LinearLayout linearLayout = (LinearLayout) getChildAt(0);
					// Appends at the current end, so a later footer call lands after an earlier
					// one.
					linearLayout.addView(frame, linearLayout.getChildCount());
				} else {
					postDelayed(this, 10);
				}
			}
		}, 10);
	}

}
