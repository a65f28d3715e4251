/*
 * A small stand-in for the modified pull-to-refresh library this app was written against, which
 * can't be had (the published one lacks members the app calls). Only the members the app calls
 * are here. The list holds no views of the stand-in's own, so getHeaderViewsCount() counts only
 * the app's headers.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/**
	 * Empty, or the first row is shown whole.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	/**
	 * Empty, or the last row is shown whole.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = list.getChildAt(count - 1 - list.getFirstVisiblePosition());
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
