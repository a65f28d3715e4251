/*
 * A full-area state panel that shows either a looping loading animation or an image with a message
 * for a network failure or for no data. init gives the view a default id when none was set,
 * inflates the panel and starts the animation, so a new instance shows the loading state.
 * setErrorType then switches between states and always makes the panel visible, which leaves
 * hiding it to callers.
 */
package com.branofen.app.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.utils.NetUtils;

public class EmptyLayout extends LinearLayout {

    /**
     * The two network error values differ only in the message shown while connected; this class
     * sets up no click handling itself.
     */
    public enum EmptyEnum {
        NETWORK_ERROR, // 网络异常不可点击
        NETWORK_ERROR_CLICK, // 网络异常可点击
        NETWORK_LOADING, // 正在加载
        NODATA // 没有数据
    }

    public ImageView img;
    private TextView mTextView;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private final Context mContext;

    public EmptyLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        if (getId() == View.NO_ID)
            this.setId(R.id.empty);

        View view = View.inflate(mContext, R.layout.view_error_layout, null);
        img = (ImageView) view.findViewById(R.id.img_error_layout);
        mTextView = (TextView) view.findViewById(R.id.tv_error_layout);
        mLoadingView = (ImageView) view.findViewById(R.id.loading);
        // The loading image's drawable must be an AnimationDrawable, otherwise this cast fails
        // during construction.
        mLoadingAnim = (AnimationDrawable) mLoadingView.getDrawable();

        addView(view);

        setBackgroundResource(R.drawable.global_background);

        mLoadingAnim.start();
    }

    public void setErrorMessage(String msg) {
        mTextView.setText(msg);
    }

    public void setErrorType(EmptyEnum mEnum) {
        setVisibility(View.VISIBLE);
        switch (mEnum) {
            case NETWORK_ERROR:
            case NETWORK_ERROR_CLICK:
                // Connectivity is checked at call time, so without a connection both network error
                // values show the same network message and icon.
                if (NetUtils.isConnected(mContext)) {
                    if (mEnum == EmptyEnum.NETWORK_ERROR_CLICK) {
						mTextView.setText(R.string.error_click_to_refresh);
                    } else {
                        mTextView.setText(R.string.error_unclick);
                    }
                    img.setBackgroundResource(R.drawable.pagefailed_bg);
                } else {
                    mTextView.setText(R.string.error_network);
                    img.setBackgroundResource(R.drawable.page_icon_network);
                }

                img.setVisibility(View.VISIBLE);
                // The animation is stopped as well as hidden so it does not keep running behind
                // the error image.
                mLoadingView.setVisibility(View.GONE);
                mLoadingAnim.stop();
                break;
            case NETWORK_LOADING:
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingAnim.start();
                img.setVisibility(View.GONE);
                // Clears any earlier error text so only the animation shows.
                mTextView.setText("");
                break;
            case NODATA:
                img.setBackgroundResource(R.drawable.page_icon_empty);
                img.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                mLoadingAnim.stop();
                mTextView.setText(R.string.error_no_data);
                break;
        }

    }

}
