/*
 * Returns a new parameter map holding the saved login token, for callers to extend.
 */
package com.branofen.app.request;

import com.branofen.app.utils.SPUtils;

import java.util.HashMap;

public class BaseRequest {

	/**
	 * 带登录凭证的参数
	 */
	public static HashMap<String, String> getTokenMap() {
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("Token", SPUtils.getInstance().readToken());
		return hm;
	}
}
