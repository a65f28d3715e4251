/*
 * Models a menu-list reply: a total plus detailed menu entries read from List.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuResult {

	@SerializedName("List")
	public ArrayList<MenuDetail> menuList;

	@SerializedName("total")
	public int total;

}
