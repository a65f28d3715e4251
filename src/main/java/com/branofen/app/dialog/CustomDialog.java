/*
 * Shows a modal alert with an optional title, an optional message and one or two buttons, sized to
 * the screen and popped in with a short scale animation. Callers go through the nested Builder,
 * whose show copies every setting into a new dialog before showing it. The dialog keeps these
 * settings in fields and applies them to its views in onCreate, so values set before creation are
 * not lost. Width and height are set in two chained posts after layout, and onShow starts the
 * animation. Button, backdrop and back-key events go to the listener and dismiss the dialog.
 */
package com.branofen.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.branofen.app.R;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.utils.ScreenUtils;

/**
 * 全局弹窗
 *
 */
public class CustomDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

    /**
     * Only DIALOG_DOUBLEBTN changes the layout: initData makes the cancel button visible for it,
     * and any other value leaves the cancel button as the layout defines it.
     */
    public static final int DIALOG_SINGLEBTN = 0; //单纯的提示消息
    public static final int DIALOG_DOUBLEBTN = 1; //有撤销按钮

    /**
     * Used inside the posted sizing runnables to read the screen width and height.
     */
    private Context context;

    /**
     * The entry animation scales from 0.95 past 1.02 and settles at 1.0; END_SCALE also pads the
     * height so the overshoot fits.
     */
    private static final float START_SCALE = .95f;

    private static final float END_SCALE = 1.02f;

    private TextView mTvTitle;

    private TextView mTvMsg;

    /**
     * This is the box that gets resized and scaled; mBgView is the surrounding backdrop, and a tap
     * on it may dismiss the dialog.
     */
    private View mContentView;

    private View mBgView;

    private Button mBtnSure;

    private Button mBtnCancel;

    /**
     * Defaults to 0, which is DIALOG_SINGLEBTN.
     */
    private int mDialogType;

    /**
     * Text set before onCreate waits in these fields until initData applies it; a null button text
     * leaves the layout's own label.
     */
    private String mTitle;
    private String cancelText;
    private String sureText;
    private String mMsg;

    /**
     * Only setCancelable(false) lowers this flag. It governs backdrop taps only, because onKeyDown
     * dismisses on the back key without checking it.
     */
    private boolean mCancelable = true;


    /**
     * The Builder always installs one here, since setOnCustomDialogListener swaps null for a
     * default; onClick and onDismiss call it without a null check.
     */
    private CustomDialogListener mCustomDialogListener;


    /**
     * Protected, so dialogs are made through Builder, which also installs the listener that the
     * event handlers rely on.
     */
    protected CustomDialog(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * The order of these steps matters: the views must be found before initData writes the stored
     * text into them, and the sizing posts come after that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        initView();
        initData();
        initParams();
        //允许弹窗内的输入框弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initParams() {
        setWidth();
    }

    /**
     * Posts to the content view so its layout params exist, then sets the width to 70% of the
     * screen (a 1080 px screen gives 756 px). It chains setHeight so the height is measured after
     * the new width is applied.
     */
    private void setWidth() {
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                params.width = (int) (ScreenUtils.getScreenWidth(context) * 0.7);
                mContentView.setLayoutParams(params);
                setHeight();
            }
        });
    }

    /**
     * Posts again so the measured height reflects the new width; the height is then padded by
     * END_SCALE so the animation overshoot has room.
     */
    protected void setHeight() {
        mContentView.post(new Runnable() {

            @Override
            public void run() {
                ViewGroup.LayoutParams params = mContentView.getLayoutParams();
                int screenH = ScreenUtils.getScreenHeight(context);
                int measureH = mContentView.getMeasuredHeight();

                // The height is capped at 70% of the screen. On a 1920 px screen the cap is 1344:
                // a 1500 px measure gives (int)(1344*1.02)=1370, and a 600 px measure gives
                // (int)(600*1.02)=612.
                if (measureH > screenH * 0.7) {
                    params.height = (int) (screenH * 0.7 * END_SCALE);
                } else {
                    params.height = (int) (measureH * END_SCALE);
                }
                mContentView.setLayoutParams(params);
            }
        });
    }

    /**
     * Wires both buttons and the backdrop to onClick, and registers this dialog as its own dismiss
     * and show listener; those listeners drive the callback and the entry animation.
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.customDl_title);
        mTvMsg = (TextView) findViewById(R.id.customDl_msg);
        mBgView = findViewById(R.id.customDl_bg);
        mContentView = findViewById(R.id.customDl_content);
        mBtnSure = (Button) findViewById(R.id.customDl_sure);
        mBtnCancel = (Button) findViewById(R.id.customDl_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mBgView.setOnClickListener(this);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    /**
     * Applies the values stored before the views existed. An empty or null title stays hidden,
     * while any non-null message is shown, even an empty one.
     */
    private void initData() {
        if (mDialogType == DIALOG_DOUBLEBTN) {
            mBtnCancel.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }
        if (cancelText != null) {
            mBtnCancel.setText(cancelText);
        }
        if (sureText != null) {
            mBtnSure.setText(sureText);
        }
        if (mMsg != null) {
            mTvMsg.setText(mMsg);
            mTvMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {
        // Stores the title for initData; once the views exist, it also updates and reveals the
        // title view at once.
        this.mTitle = title;
        if (mTvTitle != null) {
            mTvTitle.setText(mTitle);
            mTvTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置内容
     *
     * @param msg
     */
    public void setMsg(String msg) {
        // Stores the message for initData; once the views exist, it also updates and reveals the
        // message view at once.
        this.mMsg = msg;
        if (mTvMsg != null) {
            mTvMsg.setText(mMsg);
            mTvMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置dialog类型
     *
     * @param type 默认是DIALOG_SINGLEBTN
     */
    public void setDialogType(int type) {
        // The type is read only in initData, so it must be set before the dialog is first shown.
        this.mDialogType = type;
    }

    /**
     * 设置确定按钮文字
     *
     * @param text
     */
    public void setSureText(String text) {
        // Stores the text for initData and updates the button at once if it already exists.
        this.sureText = text;
        if (mBtnSure != null) {
            mBtnSure.setText(sureText);
        }
    }

    /**
     * 设置取消按钮的文字
     *
     * @param text
     */
    public void setCancelText(String text) {
        // Stores the text for initData and updates the button at once if it already exists.
        this.cancelText = text;
        if (mBtnCancel != null) {
            mBtnCancel.setText(cancelText);
        }
    }


    /**
     * Only false is acted on: it is passed to the platform dialog and turns off backdrop
     * dismissal. Passing true leaves both unchanged, so cancelability cannot be turned back on
     * through this method.
     */
    @Override
    public void setCancelable(boolean flag) {
        if (!flag) {
            super.setCancelable(flag);
            this.mCancelable = flag;
        }
    }

    /**
     * 添加回调监听
     *
     * @param listener
     */
    private void setOnCustomDialogListener(CustomDialogListener listener) {
        // Null falls back to a default CustomDialogListener, so onClick and onDismiss can call the
        // listener unguarded.
        this.mCustomDialogListener = listener;
        if (this.mCustomDialogListener == null) {
            this.mCustomDialogListener = new CustomDialogListener();
        }
    }


    /**
     * Runs for every dismissal, whether from a button, the backdrop or the back key, so after a
     * button press onDismiss follows onSureClicked or onCancelClicked.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        mCustomDialogListener.onDismiss();
    }


    /**
     * The back key dismisses and consumes the event whatever mCancelable is; any other key returns
     * false and skips the superclass handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * A backdrop tap dismisses only while mCancelable is true. Each button calls its listener
     * method first and then dismisses, so the listener runs while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customDl_bg:
                if (mCancelable) {
                    dismiss();
                }
                break;
            case R.id.customDl_sure:
                mCustomDialogListener.onSureClicked();
                dismiss();
                break;
            case R.id.customDl_cancel:
                mCustomDialogListener.onCancelClicked();
                dismiss();
                break;

        }
    }


    /**
     * The animation is posted so it starts once the content view has laid out at the size chosen
     * by setHeight.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                // Over 500 ms both axes move through the three keyframes: 0.95, then 1.02, then
                // 1.0.
                int duration = 500;
                PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(
                        "scaleX", START_SCALE, END_SCALE, 1f);
                PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(
                        "scaleY", START_SCALE, END_SCALE, 1f);
                ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(mContentView, scaleXHolder, scaleYHolder).setDuration(duration);
                scaleAnimator.start();
            }
        });
    }

    /**
     * 构造类
     *
     */
    public static class Builder {
        /**
         * Collects the settings as plain fields; no dialog is touched until show.
         */
        private Context context;
        private String title;
        private String message;
        /**
         * Left at 0 unless set, which gives a single-button dialog.
         */
        private int type;
        private String cancelText;
        private String sureText;
        /**
         * May stay null; create passes it on, and the dialog substitutes a default listener.
         */
        private CustomDialogListener customDialogListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置dialog类型
         *
         * @param type 默认是DIALOG_SINGLEBTN
         */
        public Builder setDialogType(int type) {
            this.type = type;
            return this;
        }

        /**
         * 设置回调监听
         *
         * @param listener
         */
        public Builder setOnCustomDialogListener(CustomDialogListener listener) {
            this.customDialogListener = listener;
            return this;
        }

        /**
         * 设置取消按钮文字
         *
         * @param text
         */
        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        /**
         * 设置确定按钮文字
         *
         * @param text
         */
        public Builder setSureText(String text) {
            this.sureText = text;
            return this;
        }

        /**
         * Private, so show is the only way out. It builds a dialog and pushes every setting
         * through its setters before any view exists, and initData applies them in onCreate.
         */
        private CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle(title);
            dialog.setMsg(message);
            dialog.setDialogType(type);
            dialog.setCancelText(cancelText);
            dialog.setSureText(sureText);
            dialog.setOnCustomDialogListener(customDialogListener);
            return dialog;
        }

        /**
         * onCreate runs inside customDialog.show(), after all settings are stored; the shown
         * dialog is returned so the caller can update or dismiss it later.
         */
        public CustomDialog show() {
            CustomDialog customDialog = create();
            customDialog.show();
            return customDialog;
        }
    }
}
