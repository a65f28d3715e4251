/*
 * A one-line notice ticker that draws titles with its own Paint instead of TextView's text. The
 * current title sits on a first baseline, and the next one, wrapping to the first title, sits on a
 * second baseline below the visible area. A repeating timer started at construction begins a step
 * every three seconds while the window is visible. onDraw animates each step by moving both lines
 * up and invalidating until the next title reaches the first baseline.
 */
package com.branofen.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.bean.NoticeResult;
import com.branofen.app.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动
 */
public class VerticalScrollTextView extends TextView {
	private static final int SCROLL_TIME = 3000;

	private int HEIGHT = 30;
	private float TEXT_SIZE = 15;
	private float TEXT_SPACE;
	private int pos = 0;

	private float mStrY1;
	private float mStrY2;

	private Paint mPaint;
	private int visibility;

	private List<NoticeResult.NoticeInfo> mNoticeList;

	private boolean isFirstTime = true;
	// 是否正在滚动
	private boolean isScrolling;
	private Context context;

	public VerticalScrollTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		visibility = View.VISIBLE;
		// The spacing is worked out in dp before either value is converted, so one line of text
		// sits centred in the 30 dp height. Example at density 2 and font scale 1: spacing 15 px
		// and text 30 px.
		TEXT_SPACE = (HEIGHT - TEXT_SIZE) / 2;
		TEXT_SPACE = DensityUtils.dp2px(context, TEXT_SPACE);
		TEXT_SIZE = DensityUtils.sp2px(context, TEXT_SIZE);
		mPaint = new Paint();
		mPaint.setTextSize(TEXT_SIZE);
		initY();
		autoScroll();
	}

	/**
	 * 初始化y坐标
	 */
	private void initY() {
		mStrY1 = TEXT_SPACE + TEXT_SIZE;
		// With the example values the baselines are 45 px and 105 px, so the second title starts
		// 60 px lower, outside the 60 px tall view, and a step takes 60 frames.
		mStrY2 = TEXT_SIZE * 2 + 3 * TEXT_SPACE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// HEIGHT 单位 dp  转换为 px
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), DensityUtils.dp2px(context,HEIGHT));
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (mNoticeList == null || mNoticeList.size() == 0) {
			return;
		}
		canvas.drawText(mNoticeList.get(pos).title, 0, mStrY1, mPaint);
		if (pos == mNoticeList.size() - 1) {
			canvas.drawText(mNoticeList.get(0).title, 0, mStrY2, mPaint);
		} else {
			canvas.drawText(mNoticeList.get(pos + 1).title, 0, mStrY2, mPaint);
		}

		// The first draw does not scroll. While a step runs, draws move both lines up 1 px per
		// frame until the next title reaches the first baseline; then pos advances once, wrapping
		// to 0, and that title stays on the first line until the next step.
		if (!isFirstTime) {
			if (mStrY2 == TEXT_SPACE + TEXT_SIZE) {
				pos++;
				if (pos == mNoticeList.size()) {
					pos = 0;
				}
				initY();
				isScrolling = false;
			} else if (isScrolling) {
				mStrY1 = (mStrY1 - 1);
				mStrY2 = (mStrY2 - 1);
				invalidate();
			}
		} else {
			isFirstTime = false;
		}
	}

	public void autoScroll() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (visibility == View.VISIBLE) {
					initY();
					isScrolling = true;
					invalidate();
				}
				// Reschedules even when the window is hidden, so the loop keeps running and
				// resumes stepping once the window shows again.
				VerticalScrollTextView.this.postDelayed(this, SCROLL_TIME);
			}
		}, SCROLL_TIME);
	}

	public int getCurrentPos() {
		return pos;
	}

	public void setNoticeList(List<NoticeResult.NoticeInfo> noticeList) {
		if (mNoticeList == null)
			mNoticeList = new ArrayList<NoticeResult.NoticeInfo>();
		mNoticeList.clear();
		mNoticeList.addAll(noticeList);
		pos = 0;
		initY();
		invalidate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		this.visibility = visibility;
	}
	
	public NoticeResult.NoticeInfo getNoticeInfo(){
		return mNoticeList.get(pos);
	}
}
