/*
 * Models a consumption-record reply: a list of entries, each with an int row number, an amount
 * parsed as a double, and a time string.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsumptionResult {

	@SerializedName("List")
	public ArrayList<ConsumptionInfo> consumptionList;


	public class ConsumptionInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		@SerializedName("Row")
		public int row;
		@SerializedName("Amount")
		public double amount;
		@SerializedName("Time")
		public String time;
	}

}
