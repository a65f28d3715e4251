/*
 * Shows a loading dialog with a looping frame animation and an optional message, and taps outside
 * it do not cancel it. The message passed to the constructor is applied in onCreate. An empty
 * message leaves the text hidden and switches the backdrop to a transparent drawable.
 */
package com.branofen.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.utils.StringUtils;

/**
 * 请求网络弹窗
 *
 */
public class WaitingDialog extends AlertDialog {

    private String mMsg;

    private TextView mTvMsg;

    /**
     * 请稍候
     *
     * @param context
     */
    public WaitingDialog(Context context, String msg) {
        super(context);
        this.mMsg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        initUI();
    }

    /**
     * 设置默认内容
     */
    private void initUI() {
        mTvMsg = (TextView) findViewById(R.id.dlLoading_msg);
        ImageView iv = (ImageView) findViewById(R.id.dlLoaging_image);
        // The image's drawable must be an AnimationDrawable for this cast to succeed; start begins
        // looping its frames.
        AnimationDrawable ad = (AnimationDrawable) iv.getDrawable();
        ad.start();
        if (!StringUtils.isEmptyString(mMsg)) {
            mTvMsg.setText(mMsg);
            mTvMsg.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.dlLoaging_view).setBackgroundResource(R.drawable.transparent);
        }
    }

    /**
     * 设置文本消息
     *
     * @param msg
     */
    public void setMsg(String msg) {
        // Needs the view found in onCreate, so call it only after the dialog has been shown;
        // before that, mTvMsg is null.
        mTvMsg.setText(msg);
        mTvMsg.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
    }

}
