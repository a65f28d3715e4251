/*
 * Models an order-list reply: a total plus order records read from List.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderResult {

	@SerializedName("List")
	public ArrayList<OrderInfo> orderList;

	public int total;

}
