/*
 * Singleton cart state for transfer-meal orders: the menu being viewed, a refresh flag, and a map
 * from "menuId_changeId" to quantity. addCar sends the menu id, change id and new quantity, with
 * no date. On success it updates the count widget and then follows either the cart-entry path or
 * the menu-item path. The server answers a drop to zero with result code 201 through the error
 * callback, so that case also sets the quantity to zero. The context must be a BaseActivity so the
 * waiting dialog can be shown and hidden.
 */
package com.branofen.app.manager;

import android.content.Context;

import com.android.volley.VolleyError;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.request.CarRequest;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.CountLayout;

import java.util.HashMap;

/**
 * 转餐订单购物车管理类
 *
 */
public class ZhuancanCarManager {
    private static ZhuancanCarManager mCarInstance;

    /**
     * 查看某个商品时存储的MenuInfo
     */
    private MenuInfo menuInfo;
    /**
     * 标志购物车是否需要刷新
     */
    private boolean isRefreshCar;

    /**
     * 订餐情况
     */
    private HashMap<String, Integer> mMenuIdMap;

    private ZhuancanCarManager() {
    }

    public static ZhuancanCarManager getInstance() {
        // Lazy creation is not synchronized, so calls from more than one thread at once could
        // create two instances.
        if (mCarInstance == null)
            mCarInstance = new ZhuancanCarManager();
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
        // Relies on the MenuInfo stored by setMenuInfo.
        addCar(context, menuInfo, orderQty, countView);
    }

    /**
     * 添加商品至购物车
     */
    public void addCar(final Context context, final MenuInfo menuInfo,
                       final int orderQty, final CountLayout countView, final VolleyListener<Object> listener) {
        ((BaseActivity) context).showWaitingDialog();
        CarRequest.addCar4Zhuancan(context, menuInfo.menuId,menuInfo.changeId, orderQty,
                new VolleyListener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        ((BaseActivity) context).hideWaitingDialog();
                        // The widget takes the new count before the branch below, so both paths
                        // show the quantity the server accepted.
                        countView.setCurrentCount(orderQty);
                        // A non-empty ID marks an item that is already a cart entry: its quantity
                        // goes into the map and qty. Otherwise it is a menu item: orderQty is
                        // updated and the cart is flagged for refresh. Going from orderQty 0 to 1
                        // shows "加入购物车成功", 0 shows "成功移出购物车", and anything else shows "成功修改数量".
                        if (!StringUtils.isEmptyString(menuInfo.ID)) {
                            if (orderQty == 0)
                                ToastUtils.showToast("成功移出购物车");
                            else
                                ToastUtils.showToast("成功修改数量");
                            putMenuId(menuInfo, orderQty);
                            menuInfo.qty = orderQty;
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
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error,
                                                BaseResult baseResult) {
                        ((BaseActivity) context).hideWaitingDialog();
                        //数量减为0时接口返回201，也要将数量更新为0
                        if (baseResult != null && baseResult.resultCode == 201
                                && orderQty == 0) {
                            // Here orderQty is zeroed for both kinds of item, but a cart entry's
                            // qty field is left unchanged; only its map value becomes 0.
                            menuInfo.orderQty = 0;
                            countView.setCurrentCount(0);

                            if (!StringUtils.isEmptyString(menuInfo.ID))
                                putMenuId(menuInfo, orderQty);
                            else
                                setIsRefreshCar(true);
                        }
                        // The caller's listener hears about errors only when baseResult is
                        // non-null, including the 201 case handled above; without a baseResult it
                        // is not called.
                        if (baseResult != null) {
                            if (listener != null) {
                                listener.onErrorResponse(error, baseResult);
                            }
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

    /**
     * 记录商品数量
     */
    public void putMenuId(MenuInfo menuInfo, int qty) {
        if (mMenuIdMap == null)
            mMenuIdMap = new HashMap<String, Integer>();
        // The key joins menuId and changeId with "_", e.g. "12" and "5" give "12_5". remove()
        // must be given the same joined key.
        mMenuIdMap.put(menuInfo.menuId+"_"+menuInfo.changeId, qty);
    }

    public void remove(String key){
        mMenuIdMap.remove(key);
    }

    public HashMap<String, Integer> getMenuIdMap() {
        return mMenuIdMap;
    }

    public void clearMenuId() {
        if (mMenuIdMap != null) {
            // The map object is kept and only emptied, so getMenuIdMap returns an empty map after
            // clearing, or null if nothing was ever recorded.
            mMenuIdMap.clear();
        }
    }
}
