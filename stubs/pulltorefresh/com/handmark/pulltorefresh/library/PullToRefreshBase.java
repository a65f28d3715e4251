/*
 * A small stand-in for the modified pull-to-refresh library this app was written against, which
 * can't be had: the published com.handmark library lacks members the app calls (canAutoFresh,
 * setNoMore, setIsPullUpToRefresh, setIsPullDownToRefresh, the ScrollView4Header variant). Only
 * the members the app calls are here. Its loading header, loading footer and "no more" footer are
 * built in code and sit beside the refreshable view in this vertical LinearLayout, so they are
 * never list header or footer views.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final View mHeaderLoading;
	private final View mFooterLoading;
	private final View mNoMoreView;
	private final int mTouchSlop;
	private final int mPullThreshold;

	private OnRefreshListener2<T> mListener;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mPullDownEnabled = true;
	private boolean mPullUpEnabled = true;
	private boolean mNoMore;
	private boolean mRefreshing;

	private float mDownX, mDownY;
	/** 1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
	private int mDrag;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (60 * density);
		int pad = (int) (10 * density);

		mHeaderLoading = createLoadingView(context, pad);
		mRefreshableView = createRefreshableView(context);
		mFooterLoading = createLoadingView(context, pad);
		TextView noMore = createText(context, "没有更多了");
		noMore.setPadding(pad, pad, pad, pad);
		noMore.setVisibility(GONE);
		mNoMoreView = noMore;

		// super.addView: this class's addView sends later (XML) children into the refreshable view.
		super.addView(mHeaderLoading, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		super.addView(mFooterLoading, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		super.addView(mNoMoreView, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Called from the constructor, before subclass fields are initialised.
	 */
	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children declared inside this view in a layout go into the refreshable view when it is a
	 * ViewGroup (a ListView refuses them, as AdapterView does).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setIsPullDownToRefresh(boolean enabled) {
		mPullDownEnabled = enabled;
	}

	public void setIsPullUpToRefresh(boolean enabled) {
		mPullUpEnabled = enabled;
	}

	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
		mNoMoreView.setVisibility(noMore ? VISIBLE : GONE);
	}

	/**
	 * True once this view has been laid out.
	 */
	public boolean canAutoFresh() {
		return isLaidOut();
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * Shows the loading header and asks the listener to refresh from the start, whatever the
	 * pull-down setting (that one only governs drags).
	 */
	public void setRefreshing() {
		startRefresh(true);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLoading.setVisibility(GONE);
		mFooterLoading.setVisibility(GONE);
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		(fromStart ? mHeaderLoading : mFooterLoading).setVisibility(VISIBLE);
		if (mListener != null) {
			if (fromStart) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean canPullDown() {
		return mPullDownEnabled && !mRefreshing && isReadyForPullStart();
	}

	private boolean canPullUp() {
		return mMode == Mode.BOTH && mPullUpEnabled && !mNoMore && !mRefreshing
				&& isReadyForPullEnd();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev, true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev, false);
	}

	/**
	 * A vertical drag past the touch slop is taken over only when it can pull: down while the
	 * refreshable view is at its start, up while it is at its end. Released at least 60 dp from
	 * where it began, it refreshes. Other gestures are left to the children.
	 */
	private boolean handleTouch(MotionEvent ev, boolean intercepting) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDrag = 0;
			// Reached onTouchEvent: no child wants the gesture, so follow it here.
			return !intercepting;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (mDrag == 0 && Math.abs(dy) > mTouchSlop
					&& Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
				if (dy > 0 && canPullDown()) {
					mDrag = 1;
				} else if (dy < 0 && canPullUp()) {
					mDrag = -1;
				}
			}
			if (mDrag != 0) {
				mRefreshableView.setTranslationY(mDrag * Math.max(0f, mDrag * dy) / 2);
			}
			return mDrag != 0;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int drag = mDrag;
			mDrag = 0;
			if (drag == 0) {
				return false;
			}
			mRefreshableView.setTranslationY(0);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP
					&& drag * (ev.getY() - mDownY) >= mPullThreshold) {
				startRefresh(drag > 0);
			}
			return true;
		default:
			return mDrag != 0;
		}
	}

	private static View createLoadingView(Context context, int pad) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = createText(context, "正在加载...");
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		layout.setVisibility(GONE);
		return layout;
	}

	private static TextView createText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextSize(14);
		tv.setTextColor(0xff999999);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}
}
