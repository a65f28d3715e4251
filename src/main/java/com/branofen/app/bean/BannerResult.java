/*
 * Models a reply carrying two lists of the same entry type, one read from AdList and one from
 * MenuList.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerResult {

	@SerializedName("AdList")
	public ArrayList<BannerInfo> bannerList;
	
	@SerializedName("MenuList")
	public ArrayList<BannerInfo> menuList;
	

	/**
	 * Each entry holds a menu id, a menu name, a title and two link fields read from the keys
	 * JumpUrl and linkUrl.
	 */
	public class BannerInfo implements Serializable {

		private static final long serialVersionUID = 3303739629235627481L;
		@SerializedName("MenuId")
		public String menuId;
		@SerializedName("JumpUrl")
		public String jumpUrl;
		@SerializedName("MenuName")
		public String menuName;
		@SerializedName("Title")
		public String title;
		@SerializedName("linkUrl")
		public String linkUrl;

	}
}
