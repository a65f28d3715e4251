/*
 * Shows a paged pull-to-refresh list of menu items for the repast ID taken from the fragment
 * arguments, ten items per request, and opens an item's detail screen on tap. Loading depends on
 * visibility. The first load runs once the view exists and the page is visible, and later reloads
 * run only after setRefresh(true). ZhuancanCarManager holds the shared state: a reload clears its
 * menu-id map, onResume copies its quantities onto the listed items, and a tap stores the chosen
 * item there before the detail screen opens through the parent fragment.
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
import com.branofen.app.MenuDetailActivity;
import com.branofen.app.R;
import com.branofen.app.adapter.JiecanMenuAdapter;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.request.MenuRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class JiecanFragment extends BaseRefreshFragment<PullToRefreshListView> implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	private ArrayList<MenuInfo> mMenuList;
	private JiecanMenuAdapter mMenuAdapter;
	private boolean isFirstLoad = true;
	private boolean isVisibleToUser;
	private boolean isRefresh;
	private String mRepastID;
	public static final String EXTRA_REPAST = "extra_repast";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in mView and reused, so setup and the first load attempt run
		// only once per fragment instance, not each time the view is recreated.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_jiecan, container, false);
			initUI();
			initData();
			refresh();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a requested reset the list reloads from the network; otherwise quantities changed
		// elsewhere are copied onto the current items without a request.
		if (isRefresh) {// 清空选择，重新刷新
			refresh();
		} else {
			setCountState();
		}
	}

	/**
	 * Copies cart quantities onto the listed items. The key is menuId and changeId joined with "_",
	 * e.g. 12 and 3 give "12_3". Each applied key is removed from the cart map so the
	 * same quantity is not applied twice.
	 */
	private void setCountState() {
		HashMap<String, Integer> map = ZhuancanCarManager.getInstance()
				.getMenuIdMap();
		if (map == null)
			return;
		for (int i = 0; i < mMenuList.size(); i++) {
			MenuInfo info = mMenuList.get(i);
			String key = info.menuId + "_" + info.changeId;
			if (map.containsKey(key)) {
				info.orderQty = map.get(key);
				ZhuancanCarManager.getInstance().remove(key);// 除去购物车里之前的数量
			}
		}
		mMenuAdapter.notifyDataSetChanged();
	}

	private void initData(){
		Bundle bundle=getArguments();
		if(bundle!=null){
			mRepastID = bundle.getString(EXTRA_REPAST);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
		// This hint can arrive before onCreateView; refresh then does nothing because mPtrView is
		// still null, and the call in onCreateView makes the load instead.
		refresh();
	}

	@Override
	public void refresh() {
		// isFirstLoad turns false only when a load actually starts, so calls made while the page
		// is hidden keep waiting for the first load.
		if (isFirstLoad) {
			if (isVisibleToUser && mPtrView != null) {
				isFirstLoad = false;
				super.refresh();
			}
		} else {
			if (isVisibleToUser && isRefresh) {
				// Clearing the cart map and the list before reloading keeps old quantities from
				// being copied onto the new items; resetting the flag means each setRefresh(true)
				// causes one reload.
				ZhuancanCarManager.getInstance().clearMenuId();
				mMenuList.clear();
				mMenuAdapter.notifyDataSetChanged();
				isRefresh = false;
				super.refresh();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The cached mView is detached from its old parent so onCreateView can return it again,
		// because a view that still has a parent cannot be added to another one.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mPtrView = (PullToRefreshListView) mView.findViewById(R.id.ptrView);
		mEmptyLy = (EmptyLayout) mView.findViewById(R.id.empty);
		mMenuList = new ArrayList<MenuInfo>();
		mMenuAdapter = new JiecanMenuAdapter(getActivity(), mMenuList);
		mPtrView.setAdapter(mMenuAdapter);
		mPtrView.setOnRefreshListener(this);
		mPtrView.setOnItemClickListener(this);
	}

	private void getMenuList(final boolean isRefresh) {
		mEmptyLy.setVisibility(View.GONE);
		// The next page is one past the full pages already held: with 20 items the request asks
		// for page 3. A pull-down refresh always asks for page 1.
		int pageIndex = isRefresh ? 1 : mMenuList.size() / 10 + 1;
		MenuRequest.getChangeMenuList(getActivity(), mRepastID, pageIndex, 10,
				new VolleyListener<MenuResult>() {

					@Override
					public void onResponse(MenuResult result) {
						if (isRefresh) {
							mMenuList.clear();
						}
						if (result.menuList != null)
							mMenuList.addAll(result.menuList);
						mMenuAdapter.notifyDataSetChanged();
						setSuccess(mMenuList.size(), result.total);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult result) {
						// Only a result carrying a server reason empties the list on a refresh;
						// with a null result the items already shown stay in place.
						if (result != null) {
							if (isRefresh) {
								mMenuList.clear();
							}
							mMenuAdapter.notifyDataSetChanged();
							setError(mMenuList.size(), result.reason);
						} else {
							setError(mMenuList.size());
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMenuList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMenuList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include the header views, so these are subtracted; taps on headers or
		// past the data give an out-of-range pos and are ignored.
		int pos = position - mPtrView.getRefreshableView().getHeaderViewsCount();
		if(pos<0||pos>=mMenuList.size())return;
		// The chosen item reaches the detail screen through ZhuancanCarManager, not the bundle;
		// the bundle only carries extra_zhuancan set to true.
		ZhuancanCarManager.getInstance().setMenuInfo(mMenuList.get(pos));
		final Bundle bundle=new Bundle();
		bundle.putBoolean("extra_zhuancan", true);
		((BaseFragment)getParentFragment()).openActivityForResult(MenuDetailActivity.class,bundle);
	}

	public void notifyData(){
		mMenuAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks the list for a full reload, which runs on the next visible refresh or on onResume.
	 */
	public void setRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

}
