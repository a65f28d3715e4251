package com.branofen.app.request;

import com.branofen.app.constans.IConstants;
import android.content.Context;

import com.branofen.app.bean.MenuResult;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.volley.GsonRequest;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

import java.util.HashMap;

/**
 * Builds and posts menu queries. Each query is the BaseRequest token map plus a Type action name
 * and its paging or filter fields, sent to IConstants.URL_API and parsed as MenuResult.
 */
public class MenuRequest {
	/**
	 * Returns the request object that MyVolley.post creates, so the caller can hold on to it; the
	 * other methods drop it.
	 */
	public static GsonRequest<MenuResult> getMenuList(Context context,
			String mess, String repast, String sort, String date, int page,
			int size, VolleyListener<MenuResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryMenuList");
		params.put("Mess", mess);
		params.put("Repast", repast);
		params.put("Sort", sort);
		params.put("Rows", size + "");
		params.put("Page", page + "");
		params.put("DateTime", date);
		return MyVolley.post(context, IConstants.URL_API, MenuResult.class,
				params, listener);
	}

	public static void getChangeMenuList(Context context, String repast,
			int page, int size, VolleyListener<MenuResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryApplyChangeMenu");
		params.put("RepastId", repast);
		// The place id is not a parameter; it is read from the value SPUtils has stored, at the
		// time of each call.
		params.put("PlaceId", SPUtils.getInstance().readMessID());
		params.put("Rows", size + "");
		params.put("Page", page + "");
		MyVolley.post(context, IConstants.URL_API, MenuResult.class, params,
				listener);
	}

	public static void getMenuDetail(Context context, String menuId,
			VolleyListener<MenuResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryMenuDetail");
		params.put("MenuID", menuId);
		MyVolley.post(context, IConstants.URL_API, MenuResult.class, params,
				listener);
	}
}
