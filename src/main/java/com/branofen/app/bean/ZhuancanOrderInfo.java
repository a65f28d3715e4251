/*
 * Models one Zhuancan order record; its id is read from the ID key into changeID, and the
 * IsDeleted, IsSettle and IsRefund flags arrive as strings.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

public class ZhuancanOrderInfo {

	@SerializedName("Mess")
	public String mess;
	@SerializedName("ID")
	public String changeID;
	@SerializedName("Date")
	public String date;
	@SerializedName("Repast")
	public String repast;
	@SerializedName("Row")
	public int row;
	@SerializedName("Type")
	public String type;
	@SerializedName("IsDeleted")
	public String isDeleted;
	@SerializedName("IsSettle")
	public String isSettle;
	@SerializedName("Reason")
	public String reason;
	@SerializedName("IsRefund")
	public String isRefund;
	@SerializedName("OrderAmount")
	public String orderAmount;
	@SerializedName("ReturnAmount")
	public String returnAmount;
	/**
	 * Unlike the string flags above, canDelete is parsed as an int.
	 */
	@SerializedName("canDelete")
	public int canDelete;
}
