/*
 * Shows the balance passed in through EXTRA_BALANCE, a pager of consumption histograms, and a
 * paged list of amount records. On start it requests the consumption data and the first page of
 * amounts. The consumption response fills the pager. Amount responses fill mAmountList, which is
 * shared with the list adapter. Pull-down is turned off, so further amount pages arrive only by
 * pulling up. The waiting dialog shown by getConsumption is hidden by the callbacks of both
 * requests.
 */
package com.branofen.app;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView4Header;
import com.handmark.pulltorefresh.library.widget.ScrollView4Header;
import com.branofen.app.adapter.BalanceAdapter;
import com.branofen.app.adapter.HistogramPagerAdapter;
import com.branofen.app.base.BaseRefreshActivity;
import com.branofen.app.bean.AmountResult;
import com.branofen.app.bean.AmountResult.AmountInfo;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.ConsumptionResult;
import com.branofen.app.bean.ConsumptionResult.ConsumptionInfo;
import com.branofen.app.request.UserRequest;
import com.branofen.app.volley.VolleyListener;

import java.util.ArrayList;

public class BalanceActivity extends BaseRefreshActivity<PullToRefreshScrollView4Header>
		implements OnRefreshListener2<ScrollView4Header> {

	public static final String EXTRA_BALANCE = "extra_balance";

	private TextView mTvAmount;
	private TextView mTvMonth;

	private ArrayList<AmountInfo> mAmountList;
	private BalanceAdapter mAmountAdapter;

	private ViewPager mPager;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initData() {
		Bundle bundle = getBundle();
		if (bundle != null) {
			// The balance is shown exactly as the caller formatted it; nothing here parses it.
			mTvAmount.setText(bundle.getString(EXTRA_BALANCE));
		}
		getConsumption();
		// The first amount load is a refresh, so it also sets the month label.
		getAmount(true);
	}

	private void getAmount(final boolean isRefresh) {
		// Ten records per page. With 30 records loaded, 30 / 10 + 1 = 4.
		int page = isRefresh ? 1 : mAmountList.size() / 10 + 1;
		UserRequest.getAmountList(this, page, 10,
				new VolleyListener<AmountResult>() {
					@Override
					public void onResponse(AmountResult response) {
						hideWaitingDialog();
						if (isRefresh) {
							mAmountList.clear();
							// The month label is set only on a refresh with at least one record.
							// It comes from the first record's time.
							if (response.amountList != null
									&& response.amountList.size() > 0) {
								String time = response.amountList.get(0).time;
								// Takes the second "-"-separated field of the time and adds 月, so
								// "a-b-c" shows "b月". A time with no "-" would throw here.
								mTvMonth.setText(time.split("-")[1] + "月");
							}
						}
						// A null list adds nothing, but the adapter is still notified and the
						// count is still reported.
						if (response.amountList != null) {
							mAmountList.addAll(response.amountList);
						}
						mAmountAdapter.notifyDataSetChanged();
						setSuccess(mAmountList.size(), response.total);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						hideWaitingDialog();
						setError(mAmountList.size());
					}
				});
	}

	private void getConsumption() {
		showWaitingDialog();
		UserRequest
				.getConsumptionList(this,
						new VolleyListener<ConsumptionResult>() {
							@Override
							public void onResponse(ConsumptionResult response) {
								hideWaitingDialog();
								ArrayList<ConsumptionInfo> consumptionList = response.consumptionList;
								// The pager is looked up and given its adapter only when the
								// consumption response arrives, so mPager stays null until then
								// and after a failed request.
								mPager = (ViewPager) findViewById(R.id.balance_pager);
								mPager.setAdapter(new HistogramPagerAdapter(
										getSupportFragmentManager(),
										consumptionList));
							}

							@Override
							public void onErrorResponse(VolleyError error,
									BaseResult baseResult) {
								hideWaitingDialog();
							}
						});
	}

	private void initUI() {
		mTvAmount = (TextView) findViewById(R.id.balance_amount);
		mTvMonth = (TextView) findViewById(R.id.balance_month);
		mPtrView = (PullToRefreshScrollView4Header) findViewById(R.id.ptrView);
		// Pull-down is off, which is why onPullDownToRefresh has an empty body.
		mPtrView.setIsPullDownToRefresh(false);
		mPtrView.setOnRefreshListener(this);

		mListView = (ListView) findViewById(R.id.balance_list);
		mAmountList = new ArrayList<AmountInfo>();
		mAmountAdapter = new BalanceAdapter(this, mAmountList);
		mListView.setAdapter(mAmountAdapter);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_balance;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_balance);
	}

	/**
	 * Left empty because pull-down is disabled in initUI.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ScrollView4Header> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ScrollView4Header> refreshView) {
		getAmount(false);
	}

}
