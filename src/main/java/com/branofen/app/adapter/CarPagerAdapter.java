/*
 * Supplies two CarFragment pages: the plain cart at position 0 and the zhuancan cart at position
 * 1. The two pages differ only in their "extra_pos" argument.
 */
package com.branofen.app.adapter;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branofen.app.fragment.CarFragment;

public class CarPagerAdapter extends FragmentPagerAdapter {
	
	private CarFragment mCarFragment,mZhuancanFragment;
	
	/**
	 * Both fragments are created eagerly here, so getItem hands back the same two instances
	 * instead of building new ones.
	 */
	public CarPagerAdapter(FragmentManager fm) {
		super(fm);
		initCarFragment();
	}

	private void initCarFragment(){
		mCarFragment = new CarFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_pos", 0);
		mCarFragment.setArguments(bundle);
		
		mZhuancanFragment = new CarFragment();
		Bundle zhuancanBundle = new Bundle();
		zhuancanBundle.putInt("extra_pos", 1);
		mZhuancanFragment.setArguments(zhuancanBundle);
	}
	
	@Override
	public CarFragment getItem(int position) {
		// Any position other than 0 returns the zhuancan fragment.
		return position == 0?mCarFragment:mZhuancanFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
