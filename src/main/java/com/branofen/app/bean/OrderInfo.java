/*
 * Models one order record; amount, status and the CanReturn and CanChange flags arrive as strings,
 * while Row is an int. Address and IsNeedSend bind by their exact field names.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

public class OrderInfo {

	public String Address;
	public String IsNeedSend;
	@SerializedName("Mess")
	public String mess;
	@SerializedName("OrderID")
	public String orderID;
	@SerializedName("Amount")
	public String amount;
	@SerializedName("Repast")
	public String repast;
	@SerializedName("Date")
	public String date;
	@SerializedName("Row")
	public int row;
	@SerializedName("Status")
	public String status;
	@SerializedName("CanReturn")
	public String CanReturn;
	@SerializedName("CanChange")
	public String canChange;

}
