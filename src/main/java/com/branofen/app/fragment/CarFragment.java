/*
 * Shows one shopping cart in a pull-to-refresh list, loads it from the server ten rows at a time,
 * and pushes the checked rows' totals up to the parent TabCar. mPos picks the cart: 0 works with
 * CarManager and 1 with ZhuancanCarManager, both for the reload flag and for the row handed to the
 * detail screen. Checkout joins the checked row IDs with commas, then runs validation, a confirm
 * dialog and a commit request, in an order that depends on mPos. After a commit, the paid rows are
 * removed from the list.
 */
package com.branofen.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.MainActivity;
import com.branofen.app.MenuDetailActivity;
import com.branofen.app.R;
import com.branofen.app.adapter.CarAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.interf.CarStateChangeListener;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.manager.CarManager;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.request.CarRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CarFragment extends BaseRefreshFragment<PullToRefreshListView>
		implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Argument key for the page index read into mPos; a missing bundle leaves mPos at 0.
	 */
	public static final String EXTRA_POS = "extra_pos";

	private CarAdapter mCarAdapter;
	private List<MenuInfo> mCarList;

	/**
	 * While true, rows from a load-more page arrive already checked. It is cleared when any row is
	 * unchecked, on a full reload and after a failed validation.
	 */
	private boolean isCheckAll;

	/**
	 * Sum of price times qty over the checked rows, recomputed by setPrice and shown in the pay
	 * confirmation.
	 */
	private BigDecimal mPrice;

	private int mPos;
	// 是否可见
	private boolean isVisibleToUser;

	/**
	 * Parent fragment that shows the check-all box and the totals and supplies the address; the
	 * cast fails if the parent is any other type.
	 */
	private TabCar mTabCar;

	// 是否首次加载
	private boolean isFirstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept between view recreations, so setup and the first refresh
		// attempt run once per instance.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_ptr, container, false);
			mTabCar = (TabCar) getParentFragment();
			Bundle bundle = getArguments();
			if (bundle != null) {
				mPos = bundle.getInt(EXTRA_POS);
			}
			initUI();
			initData();
			setNoMoreShowable(false);
			// Also called from setUserVisibleHint, because either call may come first; refresh
			// only loads once the list exists and the page is visible.
			refresh();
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
		// The first load waits until the page is visible and the list exists. After that, a reload
		// happens only when this cart's manager has its refresh flag set. The flag is cleared
		// before loading, so one request to refresh gives one reload.
		if (isFirstLoad) {
			if (isVisibleToUser && mPtrView != null && isFirstLoad) {
				isFirstLoad = false;
				if (mPos == 0) {
					CarManager.getInstance().setIsRefreshCar(false);
				} else {
					ZhuancanCarManager.getInstance().setIsRefreshCar(false);
				}
				super.refresh();
			}
		} else if (isVisibleToUser
				&& ((mPos == 0 && CarManager.getInstance().getIsRefreshCar()) || (mPos == 1 && ZhuancanCarManager
						.getInstance().getIsRefreshCar()))) {
			if (mPos == 0) {
				CarManager.getInstance().setIsRefreshCar(false);
			} else {
				ZhuancanCarManager.getInstance().setIsRefreshCar(false);
			}
			super.refresh();
		}
	}

	private void initData() {
		mCarAdapter.setOnCarStateChangeListener(new CarStateChangeListener() {

			@Override
			public void onPriceChange() {
				setPrice();
			}

			@Override
			public void onCheckChange(boolean isChecked) {
				if (!isChecked) {
					isCheckAll = false;
					mTabCar.setCheck(false);
				}
				setPrice();
			}
		});
	}

	/**
	 * 设置实际支付金额
	 */
	private void setPrice() {
		// Both totals restart from zero. normalPrice uses NormalPrice when it is present and the
		// row price otherwise; e.g. a checked row with price 12.5, NormalPrice "15" and qty 2 adds
		// 25 to mPrice and 30 to normalPrice.
		mPrice = BigDecimal.ZERO;
		BigDecimal normalPrice = BigDecimal.ZERO;
		for (int i = 0; i < mCarList.size(); i++) {
			MenuInfo menuInfo = mCarList.get(i);
			if (menuInfo.isCheck) {
				mPrice = mPrice.add(menuInfo.price.multiply(new BigDecimal(
						menuInfo.qty)));
				if (!StringUtils.isEmptyString(menuInfo.NormalPrice)) {
					normalPrice = normalPrice.add(new BigDecimal(
							menuInfo.NormalPrice).multiply(new BigDecimal(
							menuInfo.qty)));
				} else {
					normalPrice = normalPrice.add(menuInfo.price
							.multiply(new BigDecimal(menuInfo.qty)));
				}
			}
		}
		TabCar tabCar = (TabCar) getParentFragment();
		tabCar.setPrice(mPrice, normalPrice);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("onResume", "onResume");
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the checks, which resets the parent's totals, then detaches the kept view,
		// because Android will not add a view that still has a parent when onCreateView returns it
		// again.
		setCheckAll(false);
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mPtrView = (PullToRefreshListView) mView.findViewById(R.id.ptrView);
		mEmptyLy = (EmptyLayout) mView.findViewById(R.id.empty);
		mCarList = new ArrayList<MenuInfo>();
		mCarAdapter = new CarAdapter(getActivity(), mCarList, mPos);
		mPtrView.setAdapter(mCarAdapter);
		mPtrView.setOnRefreshListener(this);
		mPtrView.setOnItemClickListener(this);
	}

	private void getCarList(final boolean isRefresh) {
		mEmptyLy.setVisibility(View.GONE);
		// Load-more assumes full pages of 10: with 23 rows held it asks for page 3, and with 20
		// rows also page 3.
		int page = isRefresh ? 1 : (mCarList.size() / 10 + 1);
		CarRequest.getCarList(getActivity(), page, 10, mPos,
				new VolleyListener<MenuResult>() {

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						// With a server result, a failed full reload empties the list before the
						// reason is shown; without one, only the generic error state is set.
						if (baseResult != null) {
							if (isRefresh) {
								mCarList.clear();
							}
							mCarAdapter.notifyDataSetChanged();
							setError(mCarList.size(), baseResult.reason);
						} else {
							setError(mCarList.size());
						}
					}

					@Override
					public void onResponse(MenuResult response) {
						if (response.menuList != null) {
							// A full reload drops the old rows and the check-all state; on
							// load-more with check-all on, the new rows are checked before they
							// are added, so the total includes them.
							if (isRefresh) {
								mCarList.clear();
								isCheckAll = false;
								mTabCar.setCheck(false);
							} else if (isCheckAll) {
								for (int i = 0; i < response.menuList.size(); i++) {
									response.menuList.get(i).isCheck = true;
								}
							}
							if (mPos == 0)
								CarManager.getInstance().setIsRefreshCar(false);
							mCarList.addAll(response.menuList);
							mCarAdapter.notifyDataSetChanged();
							setPrice();
							setSuccess(mCarList.size(), response.total);
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getCarList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getCarList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include header views, so these are subtracted; taps outside the row
		// range are ignored.
		int index = position - mPtrView.getRefreshableView().getHeaderViewsCount();
		if (index >= 0 && index < mCarList.size()) {
			// The tapped row is left in this cart's manager, where notifyData later reads it back.
			if (mPos == 1) {
				Bundle bundle = new Bundle();
				ZhuancanCarManager.getInstance()
						.setMenuInfo(mCarList.get(index));
				bundle.putBoolean("extra_zhuancan", true);
				bundle.putBoolean("extra_iscar", true);
				((BaseFragment) getParentFragment()).openActivityForResult(
						MenuDetailActivity.class, bundle);
			} else {
				CarManager.getInstance().setMenuInfo(mCarList.get(index));
				((BaseFragment) getParentFragment()).openActivityForResult(
						MenuDetailActivity.class);
			}
		}
	}

	public List<MenuInfo> getCarList() {
		return mCarList;
	}

	/**
	 * 清除选中菜品
	 */
	public void clearCheck() {
		// Walks from the end, so removing index i does not shift rows that are still to be
		// visited.
		for (int i = mCarList.size() - 1; i >= 0; i--) {
			if (mCarList.get(i).isCheck) {
				if (mPos == 0) {
					CarManager.getInstance().putMenuId(mCarList.get(i), 0);
				} else {
					ZhuancanCarManager.getInstance().putMenuId(mCarList.get(i),
							0);
				}
				mCarList.remove(i);
			}
		}
		mCarAdapter.notifyDataSetChanged();
		// 设置可以上拉加载
		mPtrView.setNoMore(false);
	}

	/**
	 * 清空购物车
	 */
	public void clear() {
		mCarList.clear();
		mCarAdapter.notifyDataSetChanged();
		mPtrView.setNoMore(false);
	}

	public void notifyData() {
		MenuInfo menuInfo = mPos == 0 ? CarManager.getInstance().getMenuInfo()
				: ZhuancanCarManager.getInstance().getMenuInfo();
		// Reads the row held by this page's manager. A row whose qty became 0 is dropped.
		if (menuInfo != null && menuInfo.qty == 0) {
			mCarList.remove(menuInfo);
		}
		// Totals are recomputed even when the row stays, since its qty or check may have changed.
		setPrice();
		mCarAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置全选状态
	 */
	public void setCheckAll(boolean isCheckAll) {
		this.isCheckAll = isCheckAll;
		// mCarList is null before initUI; the flag is still stored, so a later load-more honours
		// it.
		if (mCarList != null) {
			for (int i = 0; i < mCarList.size(); i++) {
				mCarList.get(i).isCheck = isCheckAll;
			}
			mCarAdapter.notifyDataSetChanged();
			setPrice();
		}
	}

	/**
	 * 结算
	 */
	public void pay() {
		payCheckedItems();
	}

	private void payCheckedItems() {
		StringBuffer sb = new StringBuffer();
		if (mCarList == null || mCarList.size() == 0) {
			ToastUtils.showToast("购物车无内容");
		} else {
			// E.g. checked rows 3 and 7 give "3,7," which becomes "3,7" below; with nothing
			// checked the buffer stays empty.
			for (int i = 0; i < mCarList.size(); i++) {
				MenuInfo menuInfo = mCarList.get(i);
				if (menuInfo.isCheck) {
					sb.append(menuInfo.ID + ",");
				}
			}

			if (sb.length() > 0) {
				// 移除末尾的逗号
				if (sb.charAt(sb.length() - 1) == ',') {
					sb.deleteCharAt(sb.length() - 1);
				}
				// Cart 0 validates first and shows the server's reason in the confirm dialog, then
				// commits. The other cart confirms first, then validates and commits on success.
				if (mPos == 0) {
					validCar(sb.toString());
				} else {
					showPayDialog(sb.toString(), "");
				}
			} else {
				ToastUtils.showToast("请选择要结算的商品");
			}

		}
	}

	private void showPayDialog(final String cartID, String reason) {
		// A non-empty reason is put on its own line above the question.
		String str = "确认支付￥" + PriceUtils.getPriceString(mPrice) + "?";
		if (!StringUtils.isEmptyString(reason)) {
			str = reason + "\n" + str;
		}
		new CustomDialog.Builder(getActivity())
				.setDialogType(CustomDialog.DIALOG_DOUBLEBTN)
				.setMessage(str)
				.setOnCustomDialogListener(new CustomDialogListener() {
					@Override
					public void onSureClicked() {
						super.onSureClicked();
						if (mPos == 0) {
							commit(cartID);
						} else {
							validCar(cartID);
						}
					}
				}).show();
	}

	private void validCar(final String cartID) {
		((BaseActivity) getActivity()).showWaitingDialog();

		// Sends the chosen address ID, or "-1" when the parent is not in send-address mode.
		if (mPos == 0) {
			TabCar tabCar = (TabCar) getParentFragment();
			CarRequest.validCartTotal(getActivity(), cartID,
					tabCar.isSendAddress(),
					tabCar.isSendAddress() ? tabCar.getAddress().AddressId : "-1", 
					new VolleyListener<BaseResult>() {

						@Override
						public void onResponse(BaseResult result) {
							((BaseActivity) getActivity()).hideWaitingDialog();
							showPayDialog(cartID, result.reason);
						}

						@Override
						public void onErrorResponse(VolleyError error,
								BaseResult baseResult) {
							((BaseActivity) getActivity()).hideWaitingDialog();
							// Only result code 300 opens the failure dialog; other errors just
							// close the waiting dialog.
							if (baseResult != null
									&& baseResult.resultCode == 300) {
								showValidFailDialog(baseResult.reason);
							}
						}
					});
		} else {
			CarRequest.validCart(getActivity(), cartID, mPos,
					new VolleyListener<Object>() {

						@Override
						public void onResponse(Object response) {
							// The waiting dialog stays up; commit shows it again and hides it when
							// its request ends.
							commit(cartID);
						}

						@Override
						public void onErrorResponse(VolleyError error,
								BaseResult baseResult) {
							((BaseActivity) getActivity()).hideWaitingDialog();
							if (baseResult != null
									&& baseResult.resultCode == 300) {
								showValidFailDialog(baseResult.reason);
							}
						}
					});
		}

	}

	protected void showValidFailDialog(String reason) {
		new CustomDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(reason)
				.setOnCustomDialogListener(new CustomDialogListener() {

					@Override
					public void onDismiss() {
						super.onDismiss();
						// After the message is dismissed, checks are reset, the rows cleared and a
						// pull-to-refresh started.
						isCheckAll = false;
						mTabCar.setCheck(false);
						
						clear();
						mPtrView.setRefreshing();
					}
				}).show();
	}

	/**
	 * Only cart 0 sends a real address ID; other carts send "-1".
	 */
	private void commit(final String cartID) {
		((BaseActivity) getActivity()).showWaitingDialog();
		TabCar tabCar = (TabCar) getParentFragment();
		CarRequest.commit(
				getActivity(),
				cartID,
				mPos,
				tabCar.isSendAddress(),
				mPos == 0 && tabCar.isSendAddress() ? tabCar.getAddress().AddressId : "-1", 
				new VolleyListener<Object>() {

					@Override
					public void onResponse(Object response) {
						((MainActivity)getActivity()).setRefreshHome(true);
						((BaseActivity) getActivity()).hideWaitingDialog();
						// Totals are zeroed here because clearCheck removes rows without
						// recomputing the price.
						mTabCar.setCheck(false);
						mTabCar.setPrice(BigDecimal.ZERO, BigDecimal.ZERO);
						clearCheck();
						((YYApplication) getActivity().getApplication())
								.setRefreshUser(true);
						// Only the matching cart's order list is flagged for reload.
						if (mPos == 0) {
							((YYApplication) getActivity().getApplication())
									.setRefreshOrder(true);
						} else {
							((YYApplication) getActivity().getApplication())
									.setRefreshZhuancanOrder(true);
						}

						showSuccessDialog();
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						((BaseActivity) getActivity()).hideWaitingDialog();
					}
				});
	}

	private void showSuccessDialog() {
		new CustomDialog.Builder(getActivity()).setTitle("支付成功！")
				.setMessage("您预订的菜品已经成功提交！").show();
	}
}
