/*
 * Models a user reply: a list of entries holding an account, a person name read from the key
 * spelled PesonName, a company name and a department name.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserResult {

	@SerializedName("List")
	public ArrayList<UserInfo> userList;

	public class UserInfo {

		@SerializedName("Account")
		public String account;
		@SerializedName("PesonName")
		public String personName;
		@SerializedName("CompanyName")
		public String companyName;
		@SerializedName("DpName")
		public String dpName;
	}
}
