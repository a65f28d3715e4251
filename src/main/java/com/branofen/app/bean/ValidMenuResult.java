/*
 * Models a reply holding a list of order dish entries read from List.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ValidMenuResult {

	@SerializedName("List")
	public ArrayList<OrderMenuInfo> menuList;

}
