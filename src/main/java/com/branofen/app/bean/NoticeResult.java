/*
 * Models a notice-list reply: a total plus entries with a row number, id, name, title, time and
 * content. The unannotated fields total and Id bind to JSON keys spelled the same.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeResult {

	@SerializedName("List")
	public ArrayList<NoticeInfo> noticeList;

	public int total;

	public class NoticeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@SerializedName("RowNum")
		public int rowNum;
		public String Id;
		@SerializedName("Name")
		public String name;
		@SerializedName("Title")
		public String title;
		@SerializedName("Time")
		public String time;
		@SerializedName("Content")
		public String content;

	}
}
