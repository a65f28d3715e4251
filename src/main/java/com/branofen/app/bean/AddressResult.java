/*
 * Models an address-list reply: a total plus entries that pair an id with address text.
 */
package com.branofen.app.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressResult {

	@SerializedName("total")
	public int total;

	private ArrayList<AddressInfo> List;

	/**
	 * On first call, creates and keeps an empty list when none was parsed, so callers never
	 * receive null from here.
	 */
	public ArrayList<AddressInfo> getList() {
		if (List == null) {
			List = new ArrayList<AddressInfo>();
		}
		return List;
	}

	public class AddressInfo implements Serializable {

		private static final long serialVersionUID = 8709441256478299707L;
		public String AddressId;
		public String address;

	}

}
