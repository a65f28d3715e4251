/*
 * Adds URL, description and remark fields, plus a field named exactly XML, to the menu entry
 * fields.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

public class MenuDetail extends MenuInfo {

	@SerializedName("Url")
	public String url;

	@SerializedName("Des")
	public String des;

	@SerializedName("Remark")
	public String remark;

	public String XML;

}
