/*
 * Models an amount-history reply read through Gson annotations: a total plus entries, each
 * carrying a type, a time and an amount as text.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AmountResult {

	@SerializedName("total")
	public int total;

	@SerializedName("List")
	public ArrayList<AmountInfo> amountList;

	public class AmountInfo {

		@SerializedName("Type")
		public String type;
		@SerializedName("Time")
		public String time;
		@SerializedName("amount")
		public String amount;
	}
}
