/*
 * Builds one page of a consumption bar chart from up to seven inflated columns laid side by side,
 * each with an amount label, a bar and a date. setData inflates the columns for the given page and
 * posts one runnable per column. Each runnable sets the column's width and scales its bar against
 * maxAmount. setMaxAmount has to be called before those posted runnables run, because each bar is
 * computed from the value held at that moment.
 */
package com.branofen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.bean.ConsumptionResult;
import com.branofen.app.utils.DensityUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.ScreenUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * 消费记录条形图布局
 */
public class HistogramView extends LinearLayout {
    private double maxAmount;
    private Context context;
    private int margin;
    private int childWidth;
    /**
     * Label heights are cached from the first column that reports a nonzero measured height and
     * reused for all later columns and pages.
     */
    private int priceHeight;
    private int dateHeight;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        initChildWidth();
    }

    private View getHistogramnView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_histogramn,
                null);
    }

    /**
     * 初始化childWidth
     */
    private void initChildWidth() {
        // 获取屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth(context);
        margin = (int) getResources().getDimension(R.dimen.global_margin);
        // Seven columns plus eight margins fill the screen width. Example: width 1080 px and
        // margin 30 px give (1080 - 240) / 7 = 120 px per column.
        childWidth = (screenWidth - margin * 8) / 7;
    }

    /**
     * 设置数据
     *
     * @param consumptionList
     */
    public void setData(ArrayList<ConsumptionResult.ConsumptionInfo> consumptionList, int position) {
        removeAllViews();
        // 设置一页的视图
        for (int i = 0; i < 7; i++) {
            // Page position covers list indices position*7 to position*7+6. Slots past the end of
            // the list are skipped, so a last page with 3 items shows only 3 columns.
            if (position * 7 + i < consumptionList.size()) {
                final ConsumptionResult.ConsumptionInfo consumptionInfo = consumptionList
                        .get(position * 7 + i);
                // 获取布局
                final View histogramnView = getHistogramnView(context);
                final TextView tv = (TextView) histogramnView
                        .findViewById(R.id.histogramn_price);
                tv.setText(PriceUtils.getPriceString(consumptionInfo.amount
                        + ""));
                final TextView date = (TextView) histogramnView
                        .findViewById(R.id.histogramn_date);
                if (!StringUtils.isEmptyString(consumptionInfo.time)) {
                    // Dashes are replaced with slashes so the legacy Date(String) parser can read
                    // the time text.
                    date.setText(TimeUtils.getDay4Month(new Date(
                            consumptionInfo.time.replaceAll("-", "/"))));
                }
                final View progress = histogramnView
                        .findViewById(R.id.histogramn_progress);
                addView(histogramnView);
                // Posting defers the sizing to a later message on the UI thread, when the measured
                // heights it reads are expected to be available.
                post(new Runnable() {

                    @Override
                    public void run() {

                        LayoutParams histogramnParams = (LayoutParams) histogramnView
                                .getLayoutParams();
                        histogramnParams.width = childWidth;
                        histogramnParams.gravity = Gravity.BOTTOM;
                        histogramnView.setLayoutParams(histogramnParams);

                        if (priceHeight == 0) {
                            priceHeight = tv.getMeasuredHeight();
                        }

                        if (dateHeight == 0) {
                            dateHeight = date.getMeasuredHeight();
                        }

                        LayoutParams progressParams = (LayoutParams) progress
                                .getLayoutParams();
                        // Matches the margin*8 reserved in initChildWidth.
                        histogramnParams.leftMargin = margin;
                        if (consumptionInfo.amount == 0) {
                            progressParams.height = DensityUtils.dp2px(
                                    context, 1);
                        } else {
                            // The bar gets the amount's share of the height left after the two
                            // labels. Example: amount 50, maxAmount 200, view height 400 px and
                            // labels of 40 px each give 0.25 * 320 = 80 px. Results under 1 px,
                            // like zero amounts, fall back to 1 dp so every column shows a bar.
                            progressParams.height = (int) ((consumptionInfo.amount / maxAmount) * (getMeasuredHeight()
                                    - priceHeight - dateHeight));
                            if (progressParams.height < 1) {
                                progressParams.height = DensityUtils.dp2px(
                                        context, 1);
                            }
                        }
                        progress.setLayoutParams(progressParams);
                    }
                });
            }

        }
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

}
