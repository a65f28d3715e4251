/*
 * A minus / number / plus stepper: init inflates the three views and sends both buttons' clicks to
 * onClick, and every display change goes through setCount, which clamps the shown number to the
 * range mMinCount to mMaxCount and sets the buttons' visibility and enabled state. With
 * isChangeImmediately false, a click leaves the stored count alone and only reports the proposed
 * value, so the owner confirms it through setCurrentCount. With it true, the count is changed and
 * shown first, then reported.
 */
package com.branofen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branofen.app.R;

public class CountLayout extends LinearLayout implements View.OnClickListener {
    private OnCountChangeListener listener;
    private TextView mCount;
    private ImageView mMinus;
    private ImageView mPlus;
    private int count = 0;
    private int mMaxCount = 999;
    private int mMinCount = 0;
    private boolean isChangeImmediately = false;

    public CountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_count, null);
        mMinus = (ImageView) view.findViewById(R.id.count_minus);
        mCount = (TextView) view.findViewById(R.id.count_tv);
        mPlus = (ImageView) view.findViewById(R.id.count_plus);
        addView(view);

        // Matches what setCount shows for count 0 at the default minimum of 0: only the plus
        // button is visible.
        mMinus.setVisibility(View.INVISIBLE);
        mCount.setVisibility(View.INVISIBLE);
        mMinus.setEnabled(false);

        mMinus.setOnClickListener(this);
        mPlus.setOnClickListener(this);

        // A clickable view consumes its touches, so taps on the number do not reach this layout's
        // parent.
        mCount.setClickable(true);
    }

    /**
     * Only the parameter is clamped, so the count field keeps whatever value it was given. A
     * maximum of 0 hides the minus button and the number and disables plus. Example with min 0 and
     * max 999: 0 shows only plus, 5 shows all three with both buttons enabled, and 1200 shows 999
     * with plus disabled.
     */
    private void setCount(int count) {
        if (mMaxCount == 0) {
            mMinus.setEnabled(false);
            mMinus.setVisibility(View.INVISIBLE);
            mCount.setVisibility(View.INVISIBLE);
            mPlus.setEnabled(false);
        } else if (count <= mMinCount) {
            count = mMinCount;
            mMinus.setEnabled(false);
            mMinus.setVisibility(View.INVISIBLE);
            mCount.setVisibility(View.INVISIBLE);
            mPlus.setEnabled(true);
        } else if (count >= mMaxCount) {
            count = mMaxCount;
            mMinus.setVisibility(View.VISIBLE);
            mCount.setVisibility(View.VISIBLE);
            mMinus.setEnabled(true);
            mPlus.setEnabled(false);
        } else {
            mMinus.setVisibility(View.VISIBLE);
            mCount.setVisibility(View.VISIBLE);
            mMinus.setEnabled(true);
            mPlus.setEnabled(true);
        }
        mCount.setText(count + "");
    }

    public void setCurrentCount(int currentCount) {
        count = currentCount;
        setCount(count);
    }

    /**
     * Re-runs setCount with the current value so visibility and enabled state follow the new bound
     * at once; setMinCount does the same.
     */
    public void setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        setCount(count);
    }

    public void setMinCount(int minCount) {
        mMinCount = minCount;
        setCount(count);
    }

    public void setisChangeImmediately(boolean isChangeImmediately) {
        this.isChangeImmediately = isChangeImmediately;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Disabled buttons do not fire clicks, so this branch is not reached at the minimum.
            // Example in deferred mode: count 3 reports 2 while the display stays at 3.
            case R.id.count_minus:
                if (isChangeImmediately) {
                    count  = count - 1;
                    setCount(count);
                }
                if (listener != null)
                    listener.onCountChange(isChangeImmediately ? count : count - 1);
                break;
            case R.id.count_plus:
                if (isChangeImmediately) {
                    count  = count + 1;
                    setCount(count);
                }
                if (listener != null)
                    listener.onCountChange(isChangeImmediately ? count : count + 1);

                break;
            default:
                break;
        }
    }

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCountChangeListener {
        void onCountChange(int count);
    }

}
