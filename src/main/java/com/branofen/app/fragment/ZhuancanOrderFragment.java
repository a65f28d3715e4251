/*
 * Lists transfer-meal orders in a pull-to-refresh list, loads them from the server in pages of
 * ten, and opens a detail screen when an order is tapped. refresh is called on visibility changes
 * and on onResume. The first load waits until the fragment is visible and its list view exists.
 * After that, a reload happens only when the application's refresh flag is set. Pull-down replaces
 * the list with page 1, and pull-up appends the next page, computed from the number of orders
 * already held. Results go to the base class's setSuccess and setError together with the current
 * count.
 */
package com.branofen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.R;
import com.branofen.app.ZhuancanOrderDetailActivity;
import com.branofen.app.adapter.ZhuancanOrderAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.ZhuancanOrderInfo;
import com.branofen.app.bean.ZhuancanOrderResult;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 转餐订单列表
 *
 */
public class ZhuancanOrderFragment extends
		BaseRefreshFragment<PullToRefreshListView> implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private ZhuancanOrderAdapter mOrderAdapter;
	private List<ZhuancanOrderInfo> mOrderList;

	/**
	 * Stays true until the first load has actually started.
	 */
	private boolean isFirstLoad = true;
	private boolean isVisibleToUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_ptr, container, false);

			initUI();
		}
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;

		refresh();
	}

	@Override
	public void refresh() {
		if (isFirstLoad) {
			// setUserVisibleHint can arrive before onCreateView, while mPtrView is still null; the
			// load is then deferred and retried from onResume.
			if (isVisibleToUser && mPtrView != null) {
				isFirstLoad = false;
				((YYApplication)getActivity().getApplication()).setRefreshZhuancanOrder(false);
				super.refresh();
			}
		} else {
			if (isVisibleToUser) {
				if(((YYApplication)getActivity().getApplication()).isRefreshZhuancanOrder()){
					super.refresh();
					((YYApplication)getActivity().getApplication()).setRefreshZhuancanOrder(false);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mPtrView = (PullToRefreshListView) mView.findViewById(R.id.ptrView);
		mEmptyLy = (EmptyLayout) mView.findViewById(R.id.empty);

		mOrderList = new ArrayList<ZhuancanOrderInfo>();
		mOrderAdapter = new ZhuancanOrderAdapter(getActivity(), mOrderList);
		mPtrView.setAdapter(mOrderAdapter);
		mPtrView.setOnRefreshListener(this);
		mPtrView.setOnItemClickListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getOrderList(true);
	}

	private void getOrderList(final boolean isRefresh) {
		mEmptyLy.setVisibility(View.GONE);
		OrderRequest.getZhuancanOrderList(getActivity(),
				isRefresh ? 1 : (mOrderList.size() / 10 + 1), 10,
				new VolleyListener<ZhuancanOrderResult>() {

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						// A non-null baseResult means the server answered with an error; on a
						// pull-down the list is emptied and the server's reason is shown. Without
						// baseResult the list is kept as it is.
						if (baseResult != null) {
							if (isRefresh)
								mOrderList.clear();
							mOrderAdapter.notifyDataSetChanged();
							setError(mOrderList.size(), baseResult.reason);
						} else
							setError(mOrderList.size());
					}

					@Override
					public void onResponse(ZhuancanOrderResult response) {
						if (isRefresh)
							mOrderList.clear();
						if (response.orderList != null)
							mOrderList.addAll(response.orderList);
						mOrderAdapter.notifyDataSetChanged();
						setSuccess(mOrderList.size(), response.total);
					}
				});
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getOrderList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include the ListView's header views, so their count is subtracted and
		// taps on headers or past the end are ignored.
		int index = position - mPtrView.getRefreshableView().getHeaderViewsCount();
		if (index >= 0 && index < mOrderList.size()) {
			Bundle bundle = new Bundle();
			bundle.putString("extra_orderid", mOrderList.get(index).changeID);
			openActivity(ZhuancanOrderDetailActivity.class, bundle);
		}
	}

}
