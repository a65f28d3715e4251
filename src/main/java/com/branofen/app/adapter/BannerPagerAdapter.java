/*
 * Feeds banner pages to a ViewPager as fragments. It reports far more pages than there are banners
 * and maps each position back onto the list with a modulo, so swiping appears to wrap around. Each
 * fragment carries its banner in the "extra_banner" argument, which is written both when a
 * fragment is created and when an existing one is attached again.
 */
package com.branofen.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.branofen.app.bean.BannerResult;
import com.branofen.app.fragment.BannerFragment;

import java.util.List;

public class BannerPagerAdapter extends FragmentPagerAdapter {
	private List<BannerResult.BannerInfo> mBannerList;
	
	public BannerPagerAdapter(FragmentManager fm,List<BannerResult.BannerInfo> listData) {
		super(fm);
		mBannerList = listData;
	}

	@Override
	public Fragment getItem(int position) {
		BannerFragment bannerFragment = new BannerFragment();
		Bundle bundle = new Bundle();
		// With 3 banners, position 7 gives 7 % 3 = 1, the second banner.
		bundle.putSerializable("extra_banner", mBannerList.get(position%mBannerList.size()));
		bannerFragment.setArguments(bundle);
		return bannerFragment;
	}

	//复用的fragment更新为当前位置的banner数据
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BannerFragment bannerFragment = (BannerFragment) super.instantiateItem(container, position);
		// getItem always sets a bundle, so the arguments here can be updated in place.
		Bundle bundle = bannerFragment.getArguments();
		bundle.putSerializable("extra_banner", mBannerList.get(position%mBannerList.size()));
		return bannerFragment;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the old
		// ones.
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		// Each banner is counted 100000 times. An empty or null list gives 0 pages, so getItem's
		// modulo never divides by zero.
		return mBannerList != null && mBannerList.size() != 0?mBannerList.size()*100000:0;
	}

}
