/*
 * Models an order detail reply: the ordered dishes come from SubOrderList and the order records
 * from OrderList.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetailResult {

	@SerializedName("SubOrderList")
	public ArrayList<OrderMenuInfo> menuList;

	@SerializedName("OrderList")
	public ArrayList<OrderInfo> detailList;

}
