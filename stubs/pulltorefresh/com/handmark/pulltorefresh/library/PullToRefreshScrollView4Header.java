/*
 * A small stand-in for the modified pull-to-refresh library this app was written against, which
 * can't be had (the published one has no ScrollView4Header variant and lacks members the app
 * calls). Only the members the app calls are here; a child declared inside it in a layout becomes
 * the scroll view's child.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.widget.ScrollView4Header;

public class PullToRefreshScrollView4Header extends PullToRefreshBase<ScrollView4Header> {

	public PullToRefreshScrollView4Header(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView4Header createRefreshableView(Context context) {
		return new ScrollView4Header(context, null);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	/**
	 * Scrolled to the bottom of its child (or it has none).
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView4Header scroll = getRefreshableView();
		View child = scroll.getChildAt(0);
		return child == null || scroll.getScrollY() + scroll.getHeight()
				>= child.getBottom() + scroll.getPaddingBottom();
	}
}
