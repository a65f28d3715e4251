/*
 * A horizontal scroll view that can have frames inserted at the start or end of its content. Its
 * first child must be a LinearLayout. Each add method posts a task that checks, every 10 ms,
 * whether that child exists yet. Once it does, the task adds the frame and stops, so calls made
 * before the layout is inflated still take effect later.
 */
package com.handmark.pulltorefresh.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class HorizontalScrollView4Header extends HorizontalScrollView {

	public HorizontalScrollView4Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(final FrameLayout frame) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// The task re-posts itself until a child exists. If one never appears it keeps
				// running every 10 ms.
				if (getChildCount() > 0) {
					// The cast throws if the first child is not a LinearLayout.
					LinearLayout linearLayout = (LinearLayout) getChildAt(0);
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
					// Index getChildCount() appends after the current children, placing the footer
					// last at the time it runs.
					linearLayout.addView(frame, linearLayout.getChildCount());
				} else {
					postDelayed(this, 10);
				}
			}
		}, 10);
	}
}
