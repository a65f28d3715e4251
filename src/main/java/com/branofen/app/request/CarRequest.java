/*
 * Static helpers for cart requests. Each one starts from the token map that BaseRequest supplies,
 * sets a Type action name and its fields, then posts the map to IConstants.URL_API through
 * MyVolley, with the class the response is parsed into. The outcome goes to the VolleyListener.
 * Several methods use type 0 for the normal cart and any other value for the change cart.
 */
package com.branofen.app.request;

import com.branofen.app.constans.IConstants;
import android.content.Context;

import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

import java.util.HashMap;

public class CarRequest {

	public static void addCar(Context context, String menuID, int count,
			String date, VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "AddShoppingCart");
		params.put("MenuId", menuID);
		// Numbers are sent as decimal text; count 3 becomes "3".
		params.put("Qty", count + "");
		params.put("DateTime", date);
		MyVolley.post(context, IConstants.URL_API, Object.class, params,
				listener);
	}
	
	public static void addCar4Zhuancan(Context context, String menuID, String ChangeID,
			int count, VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "AddChangeShoppingCart");
		params.put("MenuId", menuID);
		params.put("Qty", count + "");
		// Concatenation turns a null ChangeID into the text "null" rather than leaving the value
		// out.
		params.put("ChangeID", ChangeID + "");
		MyVolley.post(context, IConstants.URL_API, Object.class, params,
				listener);
	}

	public static void getCarList(Context context, int page, int size, int type,
			VolleyListener<MenuResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		// Any type other than 0, including negative values, selects the change cart query.
		if (type == 0) {
			params.put("Type", "queryShoppingCart");
		} else {
			params.put("Type", "queryChangeShoppingCart");
		}
		params.put("Rows", size + "");
		params.put("Page", page + "");
		MyVolley.post(context, IConstants.URL_API, MenuResult.class, params,
				listener);
	}

	/**
	 * With type 0 the JSON goes under ShoppingCart along with the delivery flag and address. Any
	 * other type sends it under OrderList with ApplyChange, and IsNeedSend and AddressId are not
	 * sent.
	 */
	public static void commit(Context context, String cartJson, int type,
			boolean IsNeedSend, String AddressId,
			VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		if (type == 0) {
			params.put("Type", "OrderSettle");
			params.put("ShoppingCart", cartJson);
			// The boolean is sent as "1" or "0".
			params.put("IsNeedSend", IsNeedSend ? "1" : "0");
			params.put("AddressId", AddressId);
		} else {
			params.put("Type", "ApplyChange");
			params.put("OrderList", cartJson);
		}
		MyVolley.post(context, IConstants.URL_API, Object.class, params,
				listener);
	}

	public static void validCartTotal(Context context, String ShoppingCart,
			boolean IsNeedSend, String AddressId,
			VolleyListener<BaseResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "ShoppingSettleCartVaild");
		params.put("ShoppingCart", ShoppingCart);
		params.put("IsNeedSend", IsNeedSend ? "1" : "0");
		params.put("AddressId", AddressId);
		// Unlike the other calls here, this one goes through postWithReason and is parsed as
		// BaseResult.
		MyVolley.postWithReason(context, IConstants.URL_API, BaseResult.class,
				params, listener);
	}

	public static void validCart(Context context, String ShoppingCart,
			int type, VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		if (type == 0) {
			params.put("Type", "ShoppingCartVaild");
		} else {
			params.put("Type", "ChangeShoppingCartVaild");
		}
		params.put("ShoppingCart", ShoppingCart);
		MyVolley.post(context, IConstants.URL_API, Object.class, params,
				listener);
	}
}
