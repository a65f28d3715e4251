/*
 * Keeps a two-page ViewPager and a radio group in step. Swiping checks the matching radio, and
 * checking a radio moves the pager and slides the indicator under it. The two listeners call into
 * each other, but each stops once its target is already in the requested state.
 */
package com.branofen.app.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.nineoldandroids.animation.ObjectAnimator;
import com.branofen.app.R;
import com.branofen.app.adapter.OrderPagerAdapter;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.utils.ScreenUtils;

/**
 * Order tab with two pages, 0 for orders and 1 for transfer records. The pages load and refresh
 * themselves.
 */
public class TabOrder extends BaseFragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mRadioGroup;
	private View mIndicator;
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView outlives onDestroyView, so when the fragment comes back, the inflated layout, the
		// pager and the listeners are reused instead of being rebuilt.
		if (mView == null) {
			mView = inflater.inflate(R.layout.tab_order, container, false);
			initUI();
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		// The kept view must leave its old container before onCreateView hands it out again,
		// because a view can have only one parent.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.order_radioGroup);
		mIndicator = mView.findViewById(R.id.order_indicator);
		mViewPager = (ViewPager) mView.findViewById(R.id.order_pager);
		// The pages are child fragments, so they belong to this fragment rather than to the
		// activity.
		mViewPager.setAdapter(new OrderPagerAdapter(getChildFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// This fires onCheckedChanged, which sets the pager to the page it already shows, and
		// ViewPager ignores that. When the radio is already checked, RadioGroup fires nothing.
		mRadioGroup.check(position == 0 ? R.id.order_dingcan : R.id.order_zhuancan);
	}

	/**
	 * The indicator slides half the screen width in 300 ms.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// The start and end values are fixed, not read from the current translation. On a 1080 px
		// wide screen, for example, the indicator always animates between 0 and 540.
		int half = ScreenUtils.getScreenWidth(getActivity()) / 2;
		switch (checkId) {
		case R.id.order_dingcan:
			mViewPager.setCurrentItem(0);
			ObjectAnimator.ofFloat(mIndicator, "translationX", new float[] { half, 0 })
					.setDuration(300).start();
			break;
		case R.id.order_zhuancan:
			mViewPager.setCurrentItem(1);
			ObjectAnimator.ofFloat(mIndicator, "translationX", new float[] { 0, half })
					.setDuration(300).start();
			break;
		default:
			break;
		}
	}
}
