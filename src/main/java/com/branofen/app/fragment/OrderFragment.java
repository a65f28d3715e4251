/*
 * Shows the user's orders as a paged pull-to-refresh list, ten per request, and opens an order's
 * detail screen on tap. Reloads are coordinated through a refresh-order flag on YYApplication. The
 * first visible load clears the flag, and after that the list reloads only when the flag has been
 * set again and the page is visible. onCreateView, setUserVisibleHint and onResume all call
 * refresh, which decides whether a load is due.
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
import com.branofen.app.OrderDetailActivity;
import com.branofen.app.R;
import com.branofen.app.adapter.OrderAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.OrderInfo;
import com.branofen.app.bean.OrderResult;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseRefreshFragment<PullToRefreshListView>
		implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private List<OrderInfo> mOrderList;
	private OrderAdapter mOrderAdapter;
	private boolean isFirstLoad = true;
	private boolean isVisibleToUser;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView is cached, so setup and the first refresh attempt run once per fragment instance.
		if(mView==null){
			mView=inflater.inflate(R.layout.fragment_ptr, container, false);
			initUI();
			refresh();
		}
		return mView;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser=isVisibleToUser;
		refresh();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The flag is checked on every resume, so an order change flagged while another screen was
		// open reloads the list on return.
		refresh();
	}
	
	@Override
	public void refresh() {
		if (isFirstLoad) {
			// The first load waits for both visibility and a created view, because the visibility
			// hint can arrive before onCreateView has set mPtrView.
			if (isVisibleToUser && mPtrView != null) {
				isFirstLoad = false;
				((YYApplication) getActivity().getApplication())
						.setRefreshOrder(false);
				super.refresh();
			}
		} else {
			// Later loads consume the application flag: it is cleared right after the reload
			// starts, so one set request causes one reload.
			if (isVisibleToUser
					&& ((YYApplication) getActivity().getApplication())
							.isRefreshOrder()) {
				super.refresh();
				((YYApplication) getActivity().getApplication())
						.setRefreshOrder(false);
			}
		}
	}
	@Override
	public void onDestroyView() {
		// The cached view is detached from its parent so onCreateView can return it again.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}
	private void initUI(){
		mPtrView = (PullToRefreshListView) mView
				.findViewById(R.id.ptrView);
		mEmptyLy=(EmptyLayout)mView.findViewById(R.id.empty);
		mOrderList = new ArrayList<OrderInfo>();
		
		mOrderAdapter=new OrderAdapter(getActivity(), mOrderList);
		
		mPtrView.setAdapter(mOrderAdapter);
		mPtrView.setOnRefreshListener(this);
		mPtrView.setOnItemClickListener(this);
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getOrderList(true);
		
	}
	
	private void getOrderList(final boolean isRefresh){
		mEmptyLy.setVisibility(View.GONE);
		// With 30 orders held, pageIndex is 30/10+1 = 4; a pull-down refresh restarts at page 1.
		int pageIndex=isRefresh?1:(mOrderList.size()/10+1);
		OrderRequest.getOrderList(getActivity(), pageIndex, 10, new VolleyListener<OrderResult>() {
			
			@Override
			public void onResponse(OrderResult result) {
				if(isRefresh){
					mOrderList.clear();
				}
				if(result.orderList!=null)
					mOrderList.addAll(result.orderList);
				mOrderAdapter.notifyDataSetChanged();
				setSuccess(mOrderList.size(), result.total);
			}
			
			@Override
			public void onErrorResponse(VolleyError error,BaseResult result) {
				// Only a result carrying a server reason empties the list on a refresh; a null
				// result leaves the orders already shown in place.
				if(result!=null){
					if(isRefresh){
						mOrderList.clear();
					}
					mOrderAdapter.notifyDataSetChanged();
					setError(mOrderList.size(), result.reason);
				}else{
					setError(mOrderList.size());
				}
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
		// Header views count toward position; subtracting them maps a tap to a list index, and
		// taps outside the data are dropped.
		int pos = position - mPtrView.getRefreshableView().getHeaderViewsCount();
		if(pos<0||pos>=mOrderList.size())return;
		final Bundle bundle=new Bundle();
		OrderInfo info=mOrderList.get(pos);
		// The detail screen receives only the order ID, under extra_orderid.
		bundle.putString("extra_orderid", info.orderID);
		openActivity(OrderDetailActivity.class, bundle);
	}

}
