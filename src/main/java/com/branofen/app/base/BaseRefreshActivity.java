/*
 * Abstract base for list screens built on a pull-to-refresh view T. A subclass assigns mPtrView,
 * and optionally mContentView and mEmptyLy. It calls refresh to start a load, then setSuccess or
 * setError when results arrive. Those callbacks stop the refresh, switch between content and an
 * empty or error layout, and turn pull-up paging on or off by comparing rows loaded with the
 * total.
 */
package com.branofen.app.base;

import android.graphics.Color;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.branofen.app.utils.NetUtils;
import com.branofen.app.widget.EmptyLayout;

public abstract class BaseRefreshActivity<T extends PullToRefreshBase<?>> extends BaseActivity {
    protected T mPtrView;
    protected View mContentView;
    protected EmptyLayout mEmptyLy;

    protected void refresh() {
        // Polls every 10 ms until the view reports canAutoFresh, then starts refreshing and allows
        // only pull-from-start until setSuccess restores BOTH.
        mPtrView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPtrView.canAutoFresh()) {
                    mPtrView.setRefreshing();
                    mPtrView.setMode(Mode.PULL_FROM_START);
                } else {
                    mPtrView.postDelayed(this, 10);
                }
            }
        }, 10);
    }

    protected void setError(int listSize) {
        // Skips all view work once the activity is finishing.
        if (!isFinishing()) {
            mPtrView.onRefreshComplete();// 告诉刷新控件刷新结束
            // When rows are already shown, a failure only stops the spinner and keeps the list;
            // the error layout appears only when nothing is loaded.
            if (listSize == 0) {
                mPtrView.setMode(Mode.PULL_FROM_START);
                if (mEmptyLy != null) {
                    mEmptyLy.setVisibility(View.VISIBLE);
                    mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NETWORK_ERROR);
                    if (!NetUtils.isConnected(this)) {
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

    protected void setSuccess(int listSize, int totalRow) {
        if (!isFinishing()) {
            mPtrView.onRefreshComplete();// 告诉刷新控件刷新结束
            mPtrView.setMode(Mode.BOTH);
            // For example, 20 of 45 rows keeps pull-up paging on, while 45 of 45 turns it off and
            // shows the no-more footer if enabled. With 0 of 0 the footer is set here, then
            // switched off by the empty branch below.
            if (listSize >= totalRow) {
                mPtrView.setIsPullUpToRefresh(false);// 是否加载到底
                if (isShowNoMore)
                    mPtrView.setNoMore(true);
            } else {
                mPtrView.setIsPullUpToRefresh(true);// 是否加载到底
                mPtrView.setNoMore(false);
            }
            if (listSize == 0) {
                mPtrView.setNoMore(false);
                mPtrView.setMode(Mode.PULL_FROM_START);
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

    private boolean isShowNoMore = true;

    protected void setShowNoMore(boolean isShowNoMore) {
        this.isShowNoMore = isShowNoMore;
    }

}
