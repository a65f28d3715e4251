/*
 * Models a feedback-list reply; total and Id carry no annotation, so Gson matches them to JSON
 * keys spelled exactly like the fields.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedBackListResult {

	@SerializedName("List")
	public ArrayList<FeedBackInfo> feedBackList;

	public int total;

	public class FeedBackInfo {

		@SerializedName("RowNum")
		public int rowNum;
		@SerializedName("CONTENT")
		public String content;
		@SerializedName("ADVICETIME")
		public String time;
		public String Id;
	}
}
