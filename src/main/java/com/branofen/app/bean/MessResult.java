/*
 * Models a reply that lists entries whose id is read from the Mess key and whose display name is
 * read from MessName.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MessResult {

	@SerializedName("List")
	public ArrayList<MessInfo> messList;

	public class MessInfo implements Serializable {
		private static final long serialVersionUID = -6322838715161148272L;
		@SerializedName("Mess")
		public String id;
		@SerializedName("MessName")
		public String messName;

	}
}
