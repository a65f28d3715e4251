/*
 * Abstract base for screens. onCreate registers the activity with YYApplication, so the app's
 * Application class must be YYApplication. It then inflates the layout from getContentViewID and
 * wires the shared title bar, and onDestroy unregisters the activity. Subclasses also get helpers
 * to start activities with an optional Bundle, one reusable waiting dialog, and an immersive
 * status bar option. dispatchTouchEvent hides the soft keyboard when a tap lands outside the
 * focused EditText, or outside every EditText passed to setEditArray.
 */
package com.branofen.app.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.application.YYApplication;
import com.branofen.app.dialog.WaitingDialog;
import com.branofen.app.utils.ScreenUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.widget.KeyBoardUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Every openActivityForResult call uses this same code, so onActivityResult cannot tell those
     * launches apart by request code.
     */
    public static final int CODE_REQUEST = 1;
    private EditText[] editTextArray;

    private WaitingDialog mWaitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((YYApplication) getApplication()).addActivity(this);
        setContentView(getContentViewID());
        setTitle();
    }

    @Override
    protected void onDestroy() {
        ((YYApplication) getApplication()).remove(this);
        super.onDestroy();
    }

    // 设置沉浸式布局方案(前提是头部必须放在titleView里面)
    protected void setImmerseLayout() {
        View titleView = findViewById(R.id.titleView);
        if (titleView == null) {
            return;
        }
        // On API 19+ the status bar becomes translucent and the layout draws beneath it, so
        // titleView gets top padding equal to the status bar height to keep its content visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = ScreenUtils.getStatusHeight(this);
            titleView.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    protected Bundle getBundle() {
        return getIntent().getExtras();
    }

    protected abstract int getContentViewID();

    protected abstract String getTitleName();

    /**
     * Does nothing when the layout has no titleView; a layout that has one must also contain
     * title_left, whose click calls onBackPressed. The title text is replaced only when
     * getTitleName returns a non-empty string.
     */
    private void setTitle() {
        if (findViewById(R.id.titleView) == null) {
            return;
        }

        if (!StringUtils.isEmptyString(getTitleName())) {
            setTitle(getTitleName());
        }
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void setTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.title_tv);
        if (tv != null) {
            tv.setText(title);
        }
    }

    protected void hideBack() {
        findViewById(R.id.title_left).setVisibility(View.GONE);
    }

    public void showWaitingDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this, null);
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    /**
     * The message applies only when the dialog is first created; once it exists, later calls reuse
     * it unchanged.
     */
    public void showWaitingDialog(String msg) {
        if (mWaitingDialog == null) {
            mWaitingDialog = new WaitingDialog(this, msg);
        }
        if (!mWaitingDialog.isShowing()) {
            mWaitingDialog.show();
        }
    }

    public void hideWaitingDialog() {
        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.cancel();
        }
    }

    public void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    public void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> clazz) {
        openActivityForResult(clazz, null);
    }

    public void openActivityForResult(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, CODE_REQUEST);
    }

    private float x;
    private float y;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            x = ev.getX();
            y = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A tap counts only when the up point equals the down point exactly, so any drag or
            // scroll leaves the keyboard alone.
            if (ev.getX() == x && ev.getY() == y) {
                if (editTextArray != null) {
                    if (isShouldHideInput(ev)) {
                        KeyBoardUtils.hideKeyboard(this);
                    }
                } else {
                    if (isShouldHideInput(getCurrentFocus(), ev)) {
                        KeyBoardUtils.hideKeyboard(this);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，
     * 因为当用户点击EditText时则不能隐藏
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false for null or non-EditText views, so focus elsewhere never hides the
        // keyboard. Edges count as outside: an EditText at left 100, top 200, 300 wide and 50 high
        // gives right 400 and bottom 250. A tap at (250, 225) returns false, while taps at (250,
        // 300) and at exactly (100, 225) return true.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event
                    .getY() < bottom);
        }
        return false;
    }

    /**
     * 批量判断
     */
    private boolean isShouldHideInput(MotionEvent event) {
        // Returns false as soon as one EditText contains the tap; an empty array returns true, so
        // the keyboard hides.
        for (int i = 0; i < editTextArray.length; i++) {
            if (!isShouldHideInput(editTextArray[i], event)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-null array switches dispatchTouchEvent to the batch check, and the focused view is
     * then ignored.
     */
    protected void setEditArray(EditText[] editTextArray) {
        this.editTextArray = editTextArray;
    }

}
