package com.branofen.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.branofen.app.R;
import com.branofen.app.utils.DensityUtils;

/**
 * Row of dots with the one at position drawn focused.
 */
public class IndicatorView extends View {
	private float mStartOffset; 
	private float RADIUS = 3; 
	private Bitmap mFocused;
	private Bitmap mNormal;
	private int position;
	private int NUM = 4;
	private int count = 1;

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) { 
		// Converted to px once. Dots are NUM * RADIUS px apart, e.g. 3 dp at density 3 gives 9 px
		// and 36 px spacing.
		RADIUS = DensityUtils.dp2px(context, RADIUS);
		setDotBitmap(R.drawable.indicator_focused, R.drawable.indicator_unfocused);
		// 设置 起始坐标
		setStartOffset();
	}

	private void initDotBitmaps(int focusedID, int normalID) {
		mFocused = BitmapFactory.decodeResource(getResources(), focusedID);
		mNormal = BitmapFactory.decodeResource(getResources(), normalID);
	}

	public void setDotBitmap(int focusedID, int normalID) {
		initDotBitmaps(focusedID, normalID);
		invalidate();
	}

	private float getBitmapWidth(int drawableID) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), drawableID, opts);
		opts.inSampleSize = 1; // 1代表原图，2代表宽度和高度都为原来的1/2，以此类推
		opts.inJustDecodeBounds = false;
		return opts.outWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < count; i++) {
			if (i == position) {
				// Every dot is drawn at a fixed y of 20 px. A position outside 0..count-1 leaves
				// no dot focused.
				canvas.drawBitmap(mFocused, mStartOffset + NUM * i * RADIUS, 20,
						null);
			} else {
				canvas.drawBitmap(mNormal, mStartOffset + NUM * i * RADIUS, 20,
						null);
			}
		}
	}

	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	public void setCount(int count) {
		this.count = count;
		// The centring span depends on count, so the offset is recomputed.
		setStartOffset();
		invalidate();
	}
	private void setStartOffset(){
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		int width = dm.widthPixels;
		// Centres on the screen width, not the view width. The span runs from the first dot's left
		// edge to the last dot's right edge. Example: width 1080, count 4, RADIUS 9 gives (1080 -
		// 14 * 9) / 2 = 477.
		mStartOffset = (width - (NUM * (count - 1) + 2) * RADIUS) / 2;
	}
	
}
