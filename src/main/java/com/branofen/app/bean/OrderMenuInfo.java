/*
 * Models one dish in an order with an exact BigDecimal price; checkCount, isCheck and NormalPrice
 * have no annotation and bind by field name.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class OrderMenuInfo {

	@SerializedName("Name")
	public String name;

	@SerializedName("Price")
	public BigDecimal price;

	@SerializedName("Qty")
	public int qty;
	
	@SerializedName("MenuID")
	public String menuId;

	public int checkCount;

	public boolean isCheck;

	public String NormalPrice;

}
