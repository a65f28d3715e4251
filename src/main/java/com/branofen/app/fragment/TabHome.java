/*
 * Home tab fragment that shows a pull-to-refresh list of menu items for the chosen mess, with a
 * banner pager, a scrolling notice line and a date/meal sort bar as list headers. The root view is
 * inflated once and reused, so setup in onCreateView runs a single time, and it also starts the
 * self-repeating banner timer. Menu pages from getMenuList go into mMenuList, which MenuAdapter
 * shares and draws. The sort bar exists twice, once inside the list and once as an overlay shown
 * after the header scrolls away, and the two copies are kept in step by tab index. Choosing a
 * popup option in sort() clears the list and reloads page 1.
 */
package com.branofen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.MainActivity;
import com.branofen.app.MenuDetailActivity;
import com.branofen.app.MessActivity;
import com.branofen.app.NoticeActivity;
import com.branofen.app.R;
import com.branofen.app.adapter.BannerPagerAdapter;
import com.branofen.app.adapter.MenuAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.BannerResult;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.bean.MessResult;
import com.branofen.app.bean.NoticeResult;
import com.branofen.app.manager.CarManager;
import com.branofen.app.pop.OnItemClick;
import com.branofen.app.pop.SortPop;
import com.branofen.app.request.MenuRequest;
import com.branofen.app.request.OtherRequest;
import com.branofen.app.utils.DensityUtils;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.ScreenUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.GsonRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;
import com.branofen.app.widget.IndicatorView;
import com.branofen.app.widget.VerticalScrollTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TabHome extends BaseRefreshFragment<PullToRefreshListView> implements
		AbsListView.OnScrollListener, ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Key of the serializable MessInfo extra read in onActivityResult; RESULT_MESS and
	 * RESULT_DETAIL are the result codes switched on there.
	 */
	public static final String EXTRA_MESS = "extra_mess";
	public static final int RESULT_MESS = 1;
	public static final int RESULT_DETAIL = 2;
	/**
	 * Milliseconds between automatic banner advances, and before the first one.
	 */
	private static final int BANNER_SCROLL_TIME = 5000;
	private View mTitleView;
	private View mHeaderView;
	private View mHeaderSort;
	private TextView mTvTitle;
	private LinearLayout mOverLay;
	private ViewPager mBannerPager;
	private IndicatorView mIndicator;
	private BannerPagerAdapter mBannerAdapter;
	private List<BannerResult.BannerInfo> mBannerList;
	private List<MenuInfo> mMenuList;
	private MenuAdapter mMenuAdapter;
	/**
	 * Sort tabs of the in-list bar; mTvOverList holds the overlay's tabs, and a shared index means
	 * the same tab: 0 date, 1 meal, 2 toast only.
	 */
	private ArrayList<TextView> mTvList = new ArrayList<>();
	private ArrayList<TextView> mTvOverList = new ArrayList<>();
	private VerticalScrollTextView mMsg;
	private String mMessID;
	private String mRepast;
	private String mDate;
	private ArrayList<LoginResult.RepastInfo> mRepastList;
	private ArrayList<String> mRepastStrList;
	private ArrayList<String> mDateList;
	private ListView mListView;
	/**
	 * Index of the tab last tapped; sort() uses it to choose between date and meal handling.
	 */
	private int index;
	/**
	 * Kept so that a newer menu load can cancel the one still in flight.
	 */
	private GsonRequest<MenuResult> mRequest;
	private TextView mSortTv;
	private TextView mPairedSortTv;
	/**
	 * isDestroy ends the banner timer loop; isDragging pauses advances while the user drags the
	 * pager.
	 */
	private boolean isDestroy;
	private boolean isDragging;
	/**
	 * Duration of the list smooth scroll and the delay before the sort popup opens; recomputed by
	 * scrollListView.
	 */
	private int mDuration = 500;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view survives onDestroyView, so a recreated view skips setup and returns the same
		// tree.
		if (mView == null) {
			mView = inflater.inflate(R.layout.tab_home, container, false);
			initUI();
			autoScrollBanner();
			// Must run after initUI, which collects the tab views, and before initSortStrList,
			// which reads the mRepastList filled here.
			initData();
			initSortStrList();
		}
		return mView;
	}

	private void initSortStrList() {
		// Display names kept parallel to mRepastList, so one popup position indexes both; a null
		// or empty meal list leaves the meal tab text unchanged.
		mRepastStrList = new ArrayList<>();
		if (mRepastList != null) {
			for (int i = 0; i < mRepastList.size(); i++) {
				mRepastStrList.add(mRepastList.get(i).name);
			}
		}
		if (mRepastList != null && mRepastList.size() > 0) {
			mTvList.get(1).setText("餐别：" + mRepastStrList.get(0));
			mTvOverList.get(1).setText("餐别：" + mRepastStrList.get(0));
		}
		// Seven month-day labels with i equal to the day offset from today, so item 0 is today and
		// item 6 is six days ahead; sort() relies on this when it adds position days.
		Calendar c = Calendar.getInstance();
		mDateList = new ArrayList<>();
		for (int i = 0; i < 7; i++) {
			if (i != 0) {
				c.add(Calendar.DATE, 1);
			}
			mDateList.add(TimeUtils.getTime(c.getTime(), "MM-dd"));
		}
		mTvList.get(0).setText("日期：" + mDateList.get(0));
		mTvOverList.get(0).setText("日期：" + mDateList.get(0));
	}

	private void initData() {
		mMessID = SPUtils.getInstance().readMessID();
		mTvTitle.setText(SPUtils.getInstance().readMessName());
		LoginResult loginResult = JsonUtils.json2Obj(SPUtils.getInstance()
				.readLoginJson(), LoginResult.class);
		// The first meal is preselected. mDate starts with hours and minutes, "yyyy-MM-dd HH:mm"
		// being 16 characters, while sort() stores date only; getMenuList keeps just the first 10
		// characters for CarManager either way.
		mRepastList = loginResult.result.repastList;
		if (mRepastList != null && mRepastList.size() > 0) {
			mRepast = mRepastList.get(0).ID;
		}
		mDate = TimeUtils.getTime("yyyy-MM-dd HH:mm");
		refresh();
	}

	@Override
	public void onDestroyView() {
		// The cached view must leave its old parent, or adding it again after onCreateView returns
		// it would fail because a view can have only one parent.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mTitleView = mView.findViewById(R.id.titleView);
		mTvTitle = (TextView) mView.findViewById(R.id.title);
		mPtrView = (PullToRefreshListView) mView
				.findViewById(R.id.home_ptrView);
		mListView = mPtrView.getRefreshableView();
		mPtrView.setOnRefreshListener(this);
		mListView.setHeaderDividersEnabled(false);
		mOverLay = (LinearLayout) mView
				.findViewById(R.id.home_radioGroupOverLayout);
		setSortTvList(mOverLay, mTvOverList);
		// Needs mListView set above, since it adds headers to it, and must come before
		// setBannerHeight and setEmptyLyHeight, which use the mBannerPager and mEmptyLy it
		// assigns.
		initHeader();
		mPtrView.getRefreshableView().setOnScrollListener(this);
		mPtrView.setOnItemClickListener(this);
		mTvTitle.setOnClickListener(this);
		mView.findViewById(R.id.title).setOnClickListener(this);
		mMenuList = new ArrayList<>();
		mMenuAdapter = new MenuAdapter(getActivity(), mMenuList);
		mPtrView.setAdapter(mMenuAdapter);
		setBannerHeight();
		setEmptyLyHeight();
	}

	private void setBannerHeight() {
		// Posted so that the layout params exist; the height is a third of the screen width minus
		// 8dp, e.g. 1080 px wide with 8dp as 24 px gives 360 - 24 = 336 px.
		mBannerPager.post(new Runnable() {

			@Override
			public void run() {
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mBannerPager
						.getLayoutParams();
				params.height = ScreenUtils.getScreenWidth(getActivity()) / 3
						- DensityUtils.dp2px(getActivity(), 8);
				mBannerPager.setLayoutParams(params);
			}
		});
	}

	private void setSortTvList(LinearLayout parent,
			ArrayList<TextView> sortList) {
		// Expects the first child to be a row whose children are all TextViews; their order
		// defines each tab's index.
		LinearLayout layout = (LinearLayout) parent.getChildAt(0);
		for (int i = 0; i < layout.getChildCount(); i++) {
			TextView tv = (TextView) layout.getChildAt(i);
			tv.setOnClickListener(this);
			sortList.add(tv);
		}
	}

	private void initHeader() {
		mHeaderView = getActivity().getLayoutInflater().inflate(
				R.layout.header_home, null);
		mBannerPager = (ViewPager) mHeaderView.findViewById(R.id.home_banner);
		mBannerList = new ArrayList<>();
		mBannerAdapter = new BannerPagerAdapter(getChildFragmentManager(),
				mBannerList);
		mBannerPager.setAdapter(mBannerAdapter);
		mBannerPager.setOnPageChangeListener(this);
		mIndicator = (IndicatorView) mHeaderView.findViewById(R.id.home_indicator);
		mMsg = (VerticalScrollTextView) mHeaderView.findViewById(R.id.home_msg);
		mMsg.setOnClickListener(this);
		mHeaderSort = getActivity().getLayoutInflater().inflate(
				R.layout.view_sort, null);
		// The empty/loading view sits inside the sort header, so its state shows just below the
		// sort bar within the list.
		mEmptyLy = (EmptyLayout) mHeaderSort.findViewById(R.id.empty_goods);
		setSortTvList((LinearLayout) mHeaderSort, mTvList);
		// Banner header first, sort bar second; onItemClick subtracts the header count to map rows
		// to mMenuList.
		mListView.addHeaderView(mHeaderView);
		mListView.addHeaderView(mHeaderSort);
	}

	private void setEmptyLyHeight() {
		mEmptyLy.post(new Runnable() {
			
			@Override
			public void run() {
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) mEmptyLy.getLayoutParams();
				// Sized after layout to the fragment height minus the title bar, so the empty
				// state fills the area under the title.
				params.height = mView.getMeasuredHeight() - mTitleView.getMeasuredHeight();
				mEmptyLy.setLayoutParams(params);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// MainActivity raises this flag to ask for a reload; clearing it first makes the reload
		// happen once per request.
		if (((MainActivity) getActivity()).isRefreshHome()) {
			((MainActivity) getActivity()).setRefreshHome(false);
			refresh();
		}
		setCountState();
	}

	private void setCountState() {
		// Copies quantities collected in CarManager onto list items with the same menuId, then
		// clears the map so each change is applied once; items missing from the map keep their
		// quantity, and a null map does nothing.
		HashMap<String, Integer> menuIdMap = CarManager.getInstance()
				.getMenuIdMap();
		if (menuIdMap != null) {
			for (int i = 0; i < mMenuList.size(); i++) {
				MenuInfo menuInfo = mMenuList.get(i);
				String menuId = menuInfo.menuId;
				if (menuIdMap.containsKey(menuId)) {
					menuInfo.orderQty = menuIdMap.get(menuId);
				}
			}
			mMenuAdapter.notifyDataSetChanged();
			CarManager.getInstance().clearMenuId();
		}
	}

	private void autoScrollBanner() {
		// The Runnable reposts itself every BANNER_SCROLL_TIME until onDestroy sets isDestroy;
		// while dragging or hidden from the user it skips the advance but keeps rescheduling.
		mView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isDestroy) {
					if (!isDragging && mBannerPager != null
							&& getUserVisibleHint()) {
						mBannerPager.setCurrentItem(mBannerPager
								.getCurrentItem() + 1);
					}
					mView.postDelayed(this, BANNER_SCROLL_TIME);
				}
			}
		}, BANNER_SCROLL_TIME);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		SortPop.getInstance().clear();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// isShown turns false once the banner header has scrolled out of the list, and the
		// visibility check keeps the overlay off while the header itself is hidden, e.g. before
		// the first successful load.
		if (!mHeaderView.isShown() && mHeaderView.getVisibility() == View.VISIBLE) {
			mOverLay.setVisibility(View.VISIBLE);
		} else {
			mOverLay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			isDragging = true;
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			isDragging = false;
			break;
		// Settling counts as not dragging, so the timer may advance again as soon as the finger
		// lifts.
		case ViewPager.SCROLL_STATE_SETTLING:
			isDragging = false;
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions start far from zero and grow, so modulo maps them to a real banner, e.g.
		// 3 banners and position 3001 give dot 1; the size check avoids division by zero.
		if (mBannerList.size() != 0) {
			mIndicator.setPosition(position % mBannerList.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title:
			openActivityForResult(MessActivity.class);
			break;
		case R.id.home_msg:
			openActivity(NoticeActivity.class);
			break;
		default:
			// Sort tabs have no fixed id here, so they reach the default branch and are recognised
			// by list membership.
			if (mTvList.contains(v) || mTvOverList.contains(v)) {
				setSortStr(v);
			}
			break;
		}
	}

	private void showSortPop(int delayTime, final ArrayList<String> strList, final int current) {
		// Delayed by the scroll duration so the popup opens once the sort bar has moved under the
		// title; 0 when no scroll was started. Any popup result clears both tabs' selection, and
		// -1 means nothing was picked.
		mSortTv.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SortPop.getInstance().show(getActivity(), mSortTv, strList, current, new OnItemClick() {
					
					@Override
					public void onItemClick(int position) {
						mSortTv.setSelected(false);
						mPairedSortTv.setSelected(false);
						if (position != -1) {
							sort(position);
						}
					}
				});
			}
		}, delayTime);
	}
	
	private void sort(int position) {
		// The popup position indexes the list shown for the tab: for meals it picks the ID and
		// name, for dates it is the day offset, e.g. 2 gives the date two days from today, stored
		// without a time.
		if (index == 1) {
			mRepast = mRepastList.get(position).ID;
			mSortTv.setText("餐别：" + mRepastStrList.get(position));
			mPairedSortTv.setText("餐别：" + mRepastStrList.get(position));
		} else if (index == 0) {
			mSortTv.setText("日期：" + mDateList.get(position));
			mPairedSortTv.setText("日期：" + mDateList.get(position));
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, position);
			mDate = TimeUtils.getTime(calendar.getTime(), "yyyy-MM-dd");
		}
		// Resets paging and shows the loading state on an empty list before requesting page 1;
		// pull-down is re-enabled when a response arrives.
		mPtrView.setNoMore(false);
		mPtrView.setIsPullDownToRefresh(false);
		mPtrView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mEmptyLy.setVisibility(View.VISIBLE);
		mEmptyLy.setErrorType(EmptyLayout.EmptyEnum.NETWORK_LOADING);
		mMenuList.clear();
		mMenuAdapter.notifyDataSetChanged();
		scrollListView();
		getMenuList(true);
	}

	private void setSortStr(View v) {
		int delayTime = 0;
		if (mTvList.contains(v)) {
			index = mTvList.indexOf(v);
			// Only taps on the in-list bar scroll, since the overlay is already at the top;
			// scrolling happens when there are more than 3 items or none, and not for the third
			// tab.
			if ((mMenuList.size() > 3 || mMenuList.size() == 0) && index < 2) {
				scrollListView();
				delayTime = mDuration;
			}
		} else {
			index = mTvOverList.indexOf(v);
		}
		// The third tab opens no popup.
		if (index == 2) {
			ToastUtils.showToast("该功能暂不支持");
		} else {
			v.setSelected(true);
			// The in-list bar and the overlay bar hold tabs at the same index, so both are marked
			// and later updated together. The popup hangs from the tapped one, which is on screen.
			mSortTv = (TextView) v;
			mPairedSortTv = mTvList.contains(v) ? mTvOverList.get(index) : mTvList.get(index);
			mSortTv.setSelected(true);
			mPairedSortTv.setSelected(true);
			switch (index) {
			case 0:
				// The current choice is found by stripping the prefix from the tab label and
				// looking it up; indexOf gives -1 if the label matches no entry.
				showSortPop(delayTime, mDateList,
						mDateList.indexOf(mSortTv.getText().toString().replace("日期：", "")));
				break;
			case 1:
				showSortPop(delayTime, mRepastStrList,
						mRepastStrList.indexOf(mSortTv.getText().toString().replace("餐别：", "")));
				break;

			default:
				break;
			}
		}
	}

	private void scrollListView() {
		int[] itemLoc = new int[2];
		mTvList.get(0).getLocationOnScreen(itemLoc);
		int[] titleLoc = new int[2];
		mTitleView.getLocationOnScreen(titleLoc);
		// Distance from the tab's top to the title bar's bottom, e.g. tab at y 900 and title at y
		// 60 with height 120 gives 720 px; the duration equals the distance capped at 500 ms, so
		// 300 px takes 300 ms.
		final int distance = itemLoc[1] - titleLoc[1] - mTitleView.getMeasuredHeight();
		mDuration = distance;
		if (mDuration > 500) {
			mDuration = 500;
		}
		mListView.post(new Runnable() {

			@Override
			public void run() {
				mListView.smoothScrollBy(distance, mDuration);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions include the header rows, so with two headers position 2 is item 0; the
		// range check ignores taps on headers and any row past the items.
		int i = position - mPtrView.getRefreshableView().getHeaderViewsCount();
		if (i >= 0 && i < mMenuList.size()) {
			CarManager.getInstance().setMenuInfo(mMenuList.get(i));
			openActivityForResult(MenuDetailActivity.class);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode; a picked mess replaces the id and title, clears and reloads the
		// list, and sets the application's refresh flag, while RESULT_DETAIL only redraws the
		// current items.
		switch (resultCode) {
		case RESULT_MESS:
			if (data != null) {
				MessResult.MessInfo messInfo = (MessResult.MessInfo) data
						.getSerializableExtra(EXTRA_MESS);
				if (messInfo != null) {
					mMessID = messInfo.id;
					mTvTitle.setText(messInfo.messName);
					mMenuList.clear();
					mMenuAdapter.notifyDataSetChanged();
					mPtrView.setNoMore(false);
					refresh();
					((YYApplication) getActivity().getApplication()).setRefreshJiecan(true);
				}
			}
			break;
		case RESULT_DETAIL:
			mMenuAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void getBannerList() {
		OtherRequest.getBannerList(getActivity(), mMessID,
				new VolleyListener<BannerResult>() {

					@Override
					public void onResponse(BannerResult response) {
						// Menu entries come first and banners after them in one list, e.g. 2 and 3
						// give 5 pages; with size 5 the pager starts at position 5000.
						mBannerList.clear();
						if (response.menuList != null
								&& response.menuList.size() > 0) {
							mBannerList.addAll(response.menuList);
						}
						if (response.bannerList != null
								&& response.bannerList.size() > 0) {
							mBannerList.addAll(response.bannerList);
						}
						mBannerAdapter.notifyDataSetChanged();
						// start far from the first page so the banner can scroll endlessly
						mBannerPager.setCurrentItem(mBannerList.size() * 1000);
						mIndicator.setCount(mBannerList.size());
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
					}
				});
	}

	private void getNoticeList() {
		// Requests page 1 with 5 notices; failures leave the notice line unchanged.
		OtherRequest.getNoticeList(getActivity(), 1, 5,
				new VolleyListener<NoticeResult>() {

					@Override
					public void onResponse(NoticeResult response) {
						mMsg.setNoticeList(response.noticeList);
					}

					@Override
					public void onErrorResponse(VolleyError error, BaseResult baseResult) {
					}
				});
	}

	private void getMenuList(final boolean isRefresh) {
		// Cancels the previous load so that a stale page cannot be added after a new sort or
		// refresh.
		if (mRequest != null) {
			mRequest.cancel();
		}
		// A refresh asks for page 1; otherwise the page comes from the item count, e.g. 25 items
		// give 25 / 10 + 1 = 3, with 10 items per page.
		mRequest = MenuRequest.getMenuList(getActivity(), mMessID, mRepast,
				"1,0,1,1", mDate, isRefresh ? 1 : mMenuList.size() / 10 + 1, 10,
				new VolleyListener<MenuResult>() {

					@Override
					public void onResponse(MenuResult response) {
						// Headers become visible with the first successful refresh; clearing here
						// keeps the old items on screen until new ones arrive.
						if (isRefresh) {
							mHeaderView.setVisibility(View.VISIBLE);
							mHeaderSort.setVisibility(View.VISIBLE);
							mMenuList.clear();
						}
						mPtrView.setIsPullDownToRefresh(true);
						CarManager.getInstance().setDateTime(mDate.substring(0, 10));
						// The meal name recorded is read back from the in-list tab's label.
						CarManager.getInstance().setRepast(mTvList.get(1).getText().toString().replace("餐别：", ""));
						if (response.menuList != null) {
							mMenuList.addAll(response.menuList);
						}
						mMenuAdapter.notifyDataSetChanged();
						setSuccess(mMenuList.size(), response.total);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						// A non-null baseResult carries a server reason and empties the list on
						// refresh; with no baseResult the items stay as they are.
						if (baseResult != null) {
							if (isRefresh) {
								mMenuList.clear();
							}
							mMenuAdapter.notifyDataSetChanged();
							setError(mMenuList.size(), baseResult.reason);
						} else {
							setError(mMenuList.size());
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads page 1 of the menu together with banners and notices; pull-up loads
		// only the next menu page.
		getMenuList(true);
		getBannerList();
		getNoticeList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMenuList(false);
	}
}
