/*
 * Models the common reply header: a numeric result code, a reason text and a token.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

public class BaseResult {

	@SerializedName("ResultCode")
	public int resultCode;
	@SerializedName("Reason")
	public String reason;
	@SerializedName("Token")
	public String token;

}
