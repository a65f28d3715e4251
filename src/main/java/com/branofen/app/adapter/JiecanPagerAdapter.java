/*
 * Supplies four JiecanFragment pages to a ViewPager. Each page gets one repast ID taken from the
 * repast list in the stored login JSON. Fragments are cached by position in a map, and callers can
 * read that map through getFragmentMap.
 */
package com.branofen.app.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branofen.app.bean.LoginResult;
import com.branofen.app.fragment.JiecanFragment;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class JiecanPagerAdapter extends FragmentPagerAdapter {
    private HashMap<Integer, JiecanFragment> mFragmentMap = new HashMap<>();
    private ArrayList<LoginResult.RepastInfo> mRepastList;

    public JiecanPagerAdapter(FragmentManager fm) {
        super(fm);
        initRepast();
    }

    /**
     * Runs from the constructor. It needs the stored login JSON to parse into an object with a
     * non-null result. The list is read only once, so later changes to the stored JSON do not
     * reach this adapter.
     */
    private void initRepast() {
        String json = SPUtils.getInstance().readLoginJson();
        mRepastList = JsonUtils.json2Obj(json, LoginResult.class).result.repastList;
    }

    public HashMap<Integer, JiecanFragment> getFragmentMap() {
        return mFragmentMap;
    }

    @Override
    public Fragment getItem(int position) {
        JiecanFragment fragment = mFragmentMap.get(position);
        // Each position's fragment is created only once. getFragmentMap then returns the same
        // instances the pager shows.
        if (fragment == null) {
            fragment = new JiecanFragment();
            Bundle bundle = new Bundle();
            // getCount is fixed at 4, so when the repast list is shorter, the later pages get an
            // empty bundle with no extra_repast. For example, with 3 repasts, position 3 gets
            // none.
            if (position < mRepastList.size()) {
                bundle.putString("extra_repast", mRepastList.get(position).ID);
            }
            fragment.setArguments(bundle);
            mFragmentMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
