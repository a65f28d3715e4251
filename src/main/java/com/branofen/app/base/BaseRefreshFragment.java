/*
 * Fragment version of the same list handling over a pull-to-refresh view T. A subclass assigns
 * mPtrView, and optionally mContentView and mEmptyLy. It calls refresh to start a load and reports
 * results through setSuccess or either setError. Each callback first checks that the fragment
 * still has an activity that is not finishing, so results arriving after detach change nothing.
 */
package com.branofen.app.base;

import android.graphics.Color;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.branofen.app.utils.NetUtils;
import com.branofen.app.widget.EmptyLayout;

public class BaseRefreshFragment<T extends PullToRefreshBase<?>> extends BaseFragment {
    protected T mPtrView;
    protected View mContentView;
    protected EmptyLayout mEmptyLy;

    public void refresh() {
        // Posts once without waiting for canAutoFresh, so mPtrView must already be assigned and
        // ready when this is called.
        mPtrView.post(new Runnable() {
            @Override
            public void run() {
                mPtrView.setRefreshing();
                mPtrView.setMode(Mode.PULL_FROM_START);
            }
        });
    }

    protected void setError(int listSize) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mPtrView.onRefreshComplete();// 告诉刷新控件刷新结束
            // Only an empty list shows the error layout; otherwise the loaded rows stay and only
            // the refresh indicator stops.
            if (listSize == 0) {
                mPtrView.setMode(Mode.PULL_FROM_START);
                if (mEmptyLy != null) {
                    mEmptyLy.setVisibility(View.VISIBLE);
                    mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NETWORK_ERROR);
                    if (!NetUtils.isConnected(getActivity())) {
                        mEmptyLy.setErrorMessage("网络错误，请检查您的网络!");
                    } else {
                        mEmptyLy.setErrorMessage("加载失败..");
                    }
                    mEmptyLy.setClickable(false);
                    mEmptyLy.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Same flow as setError(int), but shows the caller's message under the no-data type, whatever
     * the connection state.
     */
    protected void setError(int listSize, String msg) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mPtrView.onRefreshComplete();// 告诉刷新控件刷新结束
            if (listSize == 0) {
                mPtrView.setMode(Mode.PULL_FROM_START);
                if (mEmptyLy != null) {
                    mEmptyLy.setVisibility(View.VISIBLE);
                    mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NODATA);
                    mEmptyLy.setErrorMessage(msg);
                    mEmptyLy.setClickable(false);
                    mEmptyLy.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    protected void setSuccess(int listSize, int totalRow) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mPtrView.onRefreshComplete();// 告诉刷新控件刷新结束
            mPtrView.setMode(Mode.BOTH);
            // For example, 10 of 30 rows leaves pull-up on and hides the no-more footer. 30 of 30
            // turns pull-up off and shows the footer, unless setNoMoreShowable(false) was called.
            if (listSize >= totalRow) {
                mPtrView.setIsPullUpToRefresh(false);// 是否加载到底
                if (isNoMoreShowable)
                    mPtrView.setNoMore(true);
            } else {
                mPtrView.setIsPullUpToRefresh(true);// 是否加载到底
                mPtrView.setNoMore(false);
            }
            // An empty result overrides the paging step above: with 0 of 0, the footer just set is
            // cleared and only pull-from-start is allowed.
            if (listSize == 0) {
                mPtrView.setMode(Mode.PULL_FROM_START);
                mPtrView.setNoMore(false);
                if (mContentView != null) {
                    mContentView.setVisibility(View.GONE);
                }
                if (mEmptyLy != null) {
                    mEmptyLy.setVisibility(View.VISIBLE);
                    mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NODATA);
                    mEmptyLy.setClickable(false);
                    mEmptyLy.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                if (mContentView != null) {
                    mContentView.setVisibility(View.VISIBLE);
                }
                if (mEmptyLy != null) {
                    mEmptyLy.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Defaults to true and is read on each setSuccess, so a change takes effect from the next
     * call.
     */
    private boolean isNoMoreShowable = true;

    protected void setNoMoreShowable(boolean isNoMoreShowable) {
        this.isNoMoreShowable = isNoMoreShowable;
    }
}
