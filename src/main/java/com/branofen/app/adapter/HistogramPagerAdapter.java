/*
 * Splits consumption entries into pages of seven for a ViewPager. Each ConsumptionFragment gets
 * the whole list, its page index and a single maximum amount computed in the constructor.
 */
package com.branofen.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.branofen.app.bean.ConsumptionResult;
import com.branofen.app.fragment.ConsumptionFragment;

import java.util.ArrayList;

public class HistogramPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<ConsumptionResult.ConsumptionInfo> mConsumptionList;
	/**
	 * Largest amount in the list. It starts at 0, so a list with only negative amounts leaves it
	 * at 0.
	 */
	double maxAmount;
	
	public HistogramPagerAdapter(FragmentManager fm,ArrayList<ConsumptionResult.ConsumptionInfo> consumptionList) {
		super(fm);
		mConsumptionList = consumptionList;
		
		initMaxConsumption();
	}

	private void initMaxConsumption(){
		// A reply without a list gives null, which leaves maxAmount 0 as getCount gives 0 pages.
		for (int i = 0; mConsumptionList != null && i < mConsumptionList.size(); i++) {
			double amount = mConsumptionList.get(i).amount;
			if(maxAmount < amount){
				maxAmount = amount;
			}
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		// Every page gets the same maxAmount, not the maximum of its own seven entries.
		return new ConsumptionFragment(mConsumptionList,position,maxAmount);
	}
	
	@Override
	public int getCount() {
		// Ceiling division by 7: 15 entries give 15/7 = 2, plus 1 for the remainder, so 3 pages;
		// 14 entries give exactly 2.
		return mConsumptionList != null && mConsumptionList.size() != 0?(mConsumptionList.size()/7 + (mConsumptionList.size()%7 != 0?1:0)):0;
	}

}
