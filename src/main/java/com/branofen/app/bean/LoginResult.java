/*
 * Models a login reply: a token, a company link and a phone number, plus a nested result whose
 * List holds entries that pair a name with an ID.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResult {

	@SerializedName("Token")
	public String token;

	@SerializedName("Result")
	public Result result;

	@SerializedName("CompanyUrl")
	public String companyUrl;

	@SerializedName("PhoneNum")
	public String phoneNum;

	public class Result {
		@SerializedName("List")
		public ArrayList<RepastInfo> repastList;

	}

	public class RepastInfo {

		@SerializedName("Name")
		public String name;

		public String ID;

	}

}
