/*
 * Static helpers for order requests: the order lists, their details, change requests and
 * withdrawals. Each builds the BaseRequest token map, adds a Type action name plus ids or paging,
 * posts it to IConstants.URL_API via MyVolley and has the response parsed into the given result
 * class. The check calls, IsCanChange and IsCanWithdraw, use the same path as the actions Change
 * and Withdraw, and the caller orders them.
 */
package com.branofen.app.request;

import com.branofen.app.constans.IConstants;
import android.content.Context;

import com.branofen.app.bean.OrderDetailResult;
import com.branofen.app.bean.OrderResult;
import com.branofen.app.bean.ValidMenuResult;
import com.branofen.app.bean.ZhuancanOrderDetailResult;
import com.branofen.app.bean.ZhuancanOrderResult;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

import java.util.HashMap;

public class OrderRequest {
	public static void getOrderList(Context context, int page, int size,
			VolleyListener<OrderResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryOrderList");
		// Rows is the page size and Page the page number, both sent as text, e.g. size 10 and page
		// 2 give "10" and "2".
		params.put("Rows", size + "");
		params.put("Page", page + "");
		MyVolley.post(context, IConstants.URL_API, OrderResult.class, params,
				listener);
	}

	public static void getZhuancanOrderList(Context context, int page,
			int size, VolleyListener<ZhuancanOrderResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryChangeList");
		params.put("Rows", size + "");
		params.put("Page", page + "");
		MyVolley.post(context, IConstants.URL_API, ZhuancanOrderResult.class,
				params, listener);
	}

	public static void getZhuancanOrderDetail(Context context,
			String changeOrderId,
			VolleyListener<ZhuancanOrderDetailResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryChangeDetail");
		params.put("ChangeID", changeOrderId);
		MyVolley.post(context, IConstants.URL_API,
				ZhuancanOrderDetailResult.class, params, listener);
	}
	
	public static void getValidMenu(Context context, String orderId, VolleyListener<ValidMenuResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryValidMenu");
		params.put("OrderId", orderId);
		// Paging is fixed, so only the first page of at most 100 entries is asked for.
		params.put("Rows", "100");
		params.put("Page", "1");
		MyVolley.post(context, IConstants.URL_API, ValidMenuResult.class, params,
				listener);
	}

	public static void getOrderDetail(Context context, String orderId,
			VolleyListener<OrderDetailResult> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "queryOrderDetail");
		// Keys are sent with the exact case written, so this request uses OrderID while others use
		// OrderId.
		params.put("OrderID", orderId);
		MyVolley.post(context, IConstants.URL_API, OrderDetailResult.class,
				params, listener);
	}

	public static void canZhuanCan(Context context, String orderId,
			VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "IsCanChange");
		params.put("OrderId", orderId);
		MyVolley.post(context, IConstants.URL_API, Object.class,
				params, listener);
	}

	public static void canCancel(Context context, String orderId,
			VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "IsCanWithdraw");
		params.put("OrderId", orderId);
		MyVolley.post(context, IConstants.URL_API, Object.class,
				params, listener);
	}

	public static void zhuanCan(Context context, String orderId,
			String remark, String OrderList, VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "Change");
		params.put("OrderId", orderId);
		params.put("Remark", remark);
		// OrderList carries the caller's prepared string as is; nothing is built or checked here.
		params.put("OrderList", OrderList);
		MyVolley.post(context, IConstants.URL_API, Object.class,
				params, listener);
	}

	public static void cancelOrder(Context context, String orderId,
			String detailIds, VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "Withdraw");
		params.put("OrderId", orderId);
		// The detailIds string is sent under OrderList.
		params.put("OrderList", detailIds);
		MyVolley.post(context, IConstants.URL_API, Object.class,
				params, listener);
	}

	public static void cancelZhuancan(Context context, String orderId,
			VolleyListener<Object> listener) {
		HashMap<String, String> params = BaseRequest.getTokenMap();
		params.put("Type", "cancelApplyChange");
		// The orderId argument is sent under the ChangeId key.
		params.put("ChangeId", orderId);
		MyVolley.post(context, IConstants.URL_API, Object.class,
				params, listener);
	}
}
