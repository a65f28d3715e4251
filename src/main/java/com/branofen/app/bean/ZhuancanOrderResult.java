package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ZhuancanOrderResult {

	@SerializedName("List")
	public ArrayList<ZhuancanOrderInfo> orderList;

	/**
	 * Read from the "total" key by field name; 0 when absent.
	 */
	public int total;

}
