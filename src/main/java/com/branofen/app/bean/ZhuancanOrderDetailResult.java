/*
 * Has the same shape as the order detail reply, but its OrderList entries use the Zhuancan order
 * record type.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZhuancanOrderDetailResult {

	@SerializedName("SubOrderList")
	public ArrayList<OrderMenuInfo> menuList;

	@SerializedName("OrderList")
	public ArrayList<ZhuancanOrderInfo> detailList;

}
