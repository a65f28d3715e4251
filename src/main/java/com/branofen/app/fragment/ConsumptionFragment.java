/*
 * Shows one week of consumption records as a bar chart, with that week's total below it. The full
 * record list, the week index and the chart maximum come in through the constructor. onCreateView
 * reads them back from the arguments when the fields are empty after the fragment is rebuilt.
 */
package com.branofen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branofen.app.R;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.bean.ConsumptionResult;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.widget.HistogramView;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 消费记录柱状图
 */
public class ConsumptionFragment extends BaseFragment {
	private static final String EXTRA_LIST = "extra_list";
	private static final String EXTRA_POSITION = "extra_position";
	private static final String EXTRA_MAX = "extra_max";

	private ArrayList<ConsumptionResult.ConsumptionInfo> mConsumptionList;
	// 第几周
	private int position;

	private double maxAmount;

	/** Used when the framework rebuilds the fragment; the data then comes from the arguments. */
	public ConsumptionFragment() {
	}

	/**
	 * The data comes through the constructor and is kept in fields, and in the fragment arguments
	 * for a rebuilt fragment.
	 */
	public ConsumptionFragment(ArrayList<ConsumptionResult.ConsumptionInfo> consumptionList,
			int position, double maxAmount) {
		this.mConsumptionList = consumptionList;
		this.position = position;
		this.maxAmount = maxAmount;
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_LIST, consumptionList);
		args.putInt(EXTRA_POSITION, position);
		args.putDouble(EXTRA_MAX, maxAmount);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			// Fields are null only when the no-argument constructor ran; then all three values are
			// read from the arguments.
			if (mConsumptionList == null) {
				Bundle args = getArguments();
				mConsumptionList = (ArrayList<ConsumptionResult.ConsumptionInfo>) args
						.getSerializable(EXTRA_LIST);
				position = args.getInt(EXTRA_POSITION);
				maxAmount = args.getDouble(EXTRA_MAX);
			}
			mView = inflater.inflate(R.layout.fragment_histogram, container,
					false);
			initUI();
		}
		return mView;
	}

	private void initUI() {
		HistogramView histogramView = (HistogramView) mView
				.findViewById(R.id.balance_histogram);
		histogramView.setMaxAmount(maxAmount);
		histogramView.setData(mConsumptionList, position);
		setTotalPrice();
	}

	/**
	 * 设置本周消费
	 */
	private void setTotalPrice() {
		TextView tvTotal = (TextView) mView.findViewById(R.id.balance_total);
		BigDecimal totalPrice = BigDecimal.ZERO;
		// The list is taken as consecutive weeks of 7 entries: week 1 covers indices 7 to 13, and
		// with 10 entries only 7 to 9 are summed. Indices past the end are skipped.
		for (int i = 0; i < 7; i++) {
			if (position * 7 + i < mConsumptionList.size()) {
				ConsumptionResult.ConsumptionInfo consumptionInfo = mConsumptionList
						.get(position * 7 + i);
				// Each amount is turned into a BigDecimal through its string form before it is
				// added.
				totalPrice = totalPrice.add(new BigDecimal(""
						+ consumptionInfo.amount));
			}
		}
		tvTotal.setText("本周消费：￥" + PriceUtils.getPriceString(totalPrice));
	}
}
