package com.branofen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import com.nineoldandroids.animation.ObjectAnimator;
import com.branofen.app.R;
import com.branofen.app.adapter.JiecanPagerAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.utils.ScreenUtils;

/**
 * Transfer tab: one page of offered dishes per repast (breakfast, lunch, dinner, midnight). A
 * mess change flags every page for a reload.
 */
public class TabJiecan extends BaseFragment implements ViewPager.OnPageChangeListener,
		RadioGroup.OnCheckedChangeListener {

	private static final int[] RADIO_IDS = { R.id.zhuancan_breakFast, R.id.zhuancan_lunch,
			R.id.zhuancan_dinner, R.id.zhuancan_midnight };
	private RadioGroup mRadioGroup;
	private View mIndicator;
	private ViewPager mViewPager;
	private JiecanPagerAdapter mPagerAdapter;
	private int mPos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.tab_jiecan, container, false);
			initUI();
		}
		return mView;
	}

	/**
	 * Runs before the pages' own onResume, so the visible page reloads right away and the others
	 * when they are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		YYApplication app = (YYApplication) getActivity().getApplication();
		if (app.isRefreshJiecan()) {
			app.setRefreshJiecan(false);
			for (JiecanFragment fragment : mPagerAdapter.getFragmentMap().values()) {
				fragment.setRefresh(true);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.zhuancan_radioGroup);
		mIndicator = mView.findViewById(R.id.zhuancan_indicator);
		mViewPager = (ViewPager) mView.findViewById(R.id.zhuancan_pager);
		mPagerAdapter = new JiecanPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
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
		mRadioGroup.check(RADIO_IDS[position]);
	}

	/**
	 * The indicator slides a quarter of the screen width per page in 300 ms.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		for (int i = 0; i < RADIO_IDS.length; i++) {
			if (RADIO_IDS[i] == checkId) {
				int quarter = ScreenUtils.getScreenWidth(getActivity()) / 4;
				mViewPager.setCurrentItem(i);
				ObjectAnimator.ofFloat(mIndicator, "translationX",
						new float[] { mPos * quarter, i * quarter }).setDuration(300).start();
				mPos = i;
			}
		}
	}

	/**
	 * The detail screen was opened by a page through this fragment; the current page redraws the
	 * counts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPagerAdapter.getFragmentMap().get(mViewPager.getCurrentItem()).notifyData();
	}
}
