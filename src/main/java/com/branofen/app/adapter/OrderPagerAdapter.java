/*
 * Serves two order pages to a ViewPager: position 0 gets an OrderFragment and every other position
 * gets a ZhuancanOrderFragment.
 */
package com.branofen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branofen.app.fragment.OrderFragment;
import com.branofen.app.fragment.ZhuancanOrderFragment;

public class OrderPagerAdapter extends FragmentPagerAdapter {
    /**
     * Both fragments are created with the adapter and returned on every getItem call, so each page
     * always uses the same instance.
     */
    private OrderFragment orderFragment = new OrderFragment();
    private ZhuancanOrderFragment zhuancanOrderFragment = new ZhuancanOrderFragment();

    public OrderPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? orderFragment : zhuancanOrderFragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
