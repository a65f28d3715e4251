/*
 * Models one menu entry parsed from JSON; price is a BigDecimal so amounts keep exact decimals,
 * and ID and NormalPrice bind to keys spelled exactly like the fields.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class MenuInfo {

	public String ID;
	@SerializedName("Name")
	public String name;
	@SerializedName("Price")
	public BigDecimal price;
	@SerializedName("Qty")
	public int qty;
	@SerializedName("DateTime")
	public String dateTime;
	@SerializedName("Mess")
	public String mess;
	@SerializedName("Repast")
	public String repast;
	@SerializedName("Stock")
	public String stock;
	@SerializedName("ChangeID")
	public String changeId;
	@SerializedName("MenuID")
	public String menuId;
	@SerializedName("LinkUrl")
	public String linkUrl;

	@SerializedName("orderQty")
	public int orderQty;
	
	@SerializedName("Row")
	public String row;
	
	public String NormalPrice;

	/**
	 * This field has no serialized name of its own, so Gson fills it only from a key spelled
	 * isCheck.
	 */
	public boolean isCheck;

}
