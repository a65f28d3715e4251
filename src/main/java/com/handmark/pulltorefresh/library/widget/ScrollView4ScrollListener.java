package com.handmark.pulltorefresh.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports each new vertical scroll position to the package's
 * OnScrollChangeListener, when one is set.
 */
public class ScrollView4ScrollListener extends ScrollView {

	private com.handmark.pulltorefresh.library.widget.OnScrollChangeListener mScrollListener;

	public ScrollView4ScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Named apart from View.setOnScrollChangeListener, which takes the platform's interface.
	 */
	public void setScrollListener(
			com.handmark.pulltorefresh.library.widget.OnScrollChangeListener listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onScrollChange(t);
		}
	}
}
