/*
 * Abstract base for screens that load one set of data and show its state in an EmptyLayout. A
 * subclass assigns mEmptyLy and implements getData, then calls setError, setSuccess or setEmpty
 * from its callbacks. Every method does nothing while mEmptyLy is null.
 */
package com.branofen.app.base;

import android.view.View;

import com.branofen.app.bean.BaseResult;
import com.branofen.app.utils.NetUtils;
import com.branofen.app.widget.EmptyLayout;

public abstract class BaseLoadActivity extends BaseActivity {
    protected EmptyLayout mEmptyLy;
    protected abstract void getData();

    /**
     * 显示错误信息
     */
    protected void setError(boolean isClickable, BaseResult baseResult) {
        if (mEmptyLy != null) {
            mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NETWORK_ERROR);
            if (!NetUtils.isConnected(this)) {
                if (isClickable) {
                    mEmptyLy.setErrorMessage("网络错误，请检查您的网络再试!");
                } else {
                    mEmptyLy.setErrorMessage("网络错误，请检查您的网络!");
                }
            } else {
                if (baseResult != null) {// 根据服务器返回信息显示错误信息
                    // A reason sent by the server is shown with no retry listener, because
                    // isClickable is forced to false here.
                    isClickable = false;
                    mEmptyLy.setErrorMessage(baseResult.reason);
                } else {
                    if (isClickable) {
                        mEmptyLy.setErrorMessage("加载失败,请点击重试..");
                    } else {
                        mEmptyLy.setErrorMessage("加载失败..");
                    }
                }
            }
            // A listener set by an earlier clickable call is not removed here; only setSuccess and
            // setEmpty clear it.
            if (isClickable) {
                mEmptyLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying switches the layout to its loading state before getData runs
                        // again.
                        mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NETWORK_LOADING);
                        getData();
                    }
                });
            }
        }
    }

    /**
     * 数据加载成功
     */
    protected void setSuccess() {
        if (mEmptyLy != null) {
            mEmptyLy.setVisibility(View.GONE);
            mEmptyLy.setOnClickListener(null);
        }
    }

    /**
     * 数据为空
     */
    protected void setEmpty() {
        if (mEmptyLy != null) {
            mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NODATA);
            mEmptyLy.setOnClickListener(null);
        }
    }

}
