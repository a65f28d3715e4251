/*
 * Process-wide singleton holding cart state for regular menus: the menu being viewed, a refresh
 * flag, the selected date and meal, and quantities per menu id. addCar sends the new quantity to
 * the server. On success it updates the MenuInfo and the count widget, and then either records the
 * quantity in the map or flags the cart for refresh. The context passed to addCar must be a
 * BaseActivity, because it shows and hides the waiting dialog. setDateTime and setRepast must be
 * called before putMenuId will record anything.
 */
package com.branofen.app.manager;

import android.content.Context;

import com.android.volley.VolleyError;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.request.CarRequest;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.CountLayout;

import java.util.Date;
import java.util.HashMap;

public class CarManager {
	private static CarManager mCarInstance;

	/** 查看某个商品时存储的MenuInfo */
	private MenuInfo menuInfo;
	/** 标志购物车是否需要刷新 */
	private boolean isRefreshCar;
	/** 购物车数据时间 */
	private String mDateTime;
	/** 餐次 */
	private String mRepast;
	/** 订餐情况 */
	private HashMap<String, Integer> mMenuIdMap;

	private CarManager() {

	}

	/**
	 * Lazy creation is not synchronized, so calls from more than one thread at once could create
	 * two instances.
	 */
	public static CarManager getInstance() {
		if (mCarInstance == null) {
			mCarInstance = new CarManager();
		}
		return mCarInstance;
	}

	public void setMenuInfo(MenuInfo menuInfo) {
		this.menuInfo = menuInfo;
	}

	public MenuInfo getMenuInfo() {
		return menuInfo;
	}

	public void setIsRefreshCar(boolean isRefreshCar) {
		this.isRefreshCar = isRefreshCar;
	}

	public boolean getIsRefreshCar() {
		return isRefreshCar;
	}

	/**
	 * 添加商品至购物车
	 */
	public void addCar(final Context context, int orderQty,
					   final CountLayout countView) {
		// Uses the MenuInfo stored by setMenuInfo, which must have been set first.
		addCar(context, menuInfo, orderQty, countView);
	}

	/**
	 * 添加商品至购物车
	 */
	public void addCar(final Context context, final MenuInfo menuInfo,
					   final int orderQty, final CountLayout countView, final VolleyListener<Object> listener) {
		((BaseActivity) context).showWaitingDialog();
		String dateTime;
		// Items that carry no date of their own fall back to the date set through setDateTime.
		if (StringUtils.isEmptyString(menuInfo.dateTime))
			dateTime = mDateTime;
		else
			dateTime = menuInfo.dateTime;
		CarRequest.addCar(context, menuInfo.menuId, orderQty, dateTime,
				new VolleyListener<Object>() {

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						((BaseActivity) context).hideWaitingDialog();
						if (listener != null) {
							listener.onErrorResponse(error, baseResult);
						}
					}

					@Override
					public void onResponse(Object response) {
						((BaseActivity) context).hideWaitingDialog();
						// A MenuInfo with its own dateTime is handled as a cart entry: its qty is
						// updated and recorded in the map. Otherwise it is a menu item: orderQty
						// is updated and the cart is flagged for refresh. Toasts read "removed"
						// for 0 and "added" for 0 to 1; every other change reads "modified".
						if (!StringUtils.isEmptyString(menuInfo.dateTime)) {
							if (orderQty == 0)
								ToastUtils.showToast("成功移出购物车");
							else
								ToastUtils.showToast("成功修改数量");
							menuInfo.qty = orderQty;
							putMenuId(menuInfo, orderQty);
						} else {
							if (orderQty == 0)
								ToastUtils.showToast("成功移出购物车");
							else if (!(menuInfo.orderQty == 0 && orderQty == 1))
								ToastUtils.showToast("成功修改数量");
							else
								ToastUtils.showToast("加入购物车成功");
							menuInfo.orderQty = orderQty;
							setIsRefreshCar(true);
						}
						// The count widget changes only on success; on error it keeps the count it
						// already showed.
						countView.setCurrentCount(orderQty);

						if (listener != null) {
							listener.onResponse(response);
						}
					}
				});
	}
	
	/**
	 * 添加商品至购物车
	 */
	public void addCar(final Context context, final MenuInfo menuInfo,
					   final int orderQty, final CountLayout countView) {
		addCar(context, menuInfo, orderQty, countView, null);
	}

	public void setDateTime(String dateTime) {
		mDateTime = dateTime;
	}

	/**
	 * 记录当前日期和餐次下商品的数量
	 */
	public void putMenuId(MenuInfo menuInfo, int qty) {
		// Records a quantity only when the item's date, formatted as yyyy-MM-dd, equals mDateTime
		// and its meal equals mRepast; all three strings must be non-empty.
		if (!StringUtils.isEmptyString(mDateTime)
				&& !StringUtils.isEmptyString(menuInfo.dateTime)
				&& !StringUtils.isEmptyString(mRepast)
				&& StringUtils.isEqualsString(mDateTime,
						TimeUtils.getTime(new Date(menuInfo.dateTime),
								"yyyy-MM-dd"))
				&& StringUtils.isEqualsString(mRepast, menuInfo.repast)) {
			if (mMenuIdMap == null) {
				mMenuIdMap = new HashMap<String, Integer>();
			}
			mMenuIdMap.put(menuInfo.menuId, qty);
		}
	}

	public HashMap<String, Integer> getMenuIdMap() {
		return mMenuIdMap;
	}
	
	public void clearMenuId(){
		if (mMenuIdMap != null) {
			mMenuIdMap.clear();
			// The map is set back to null, so getMenuIdMap returns null until the next recorded
			// quantity.
			mMenuIdMap = null;
		}
	}

	public void setRepast(String repast) {
		mRepast = repast;
	}
}
