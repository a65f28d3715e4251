/*
 * Wraps the account operations (login, account info, password change, consumption history, balance
 * changes, feedback and address lists) as form posts to IConstants.URL_USER through MyVolley. Each
 * method fills a parameter map whose "Type" entry names the server operation and gives the class
 * that the reply is parsed into. Every method except Login starts from BaseRequest.getTokenMap(),
 * so those calls carry whatever that map holds. Login builds its map from scratch instead.
 */
package com.branofen.app.request;

import com.branofen.app.constans.IConstants;
import android.content.Context;

import com.branofen.app.bean.AddressResult;
import com.branofen.app.bean.AmountResult;
import com.branofen.app.bean.ConsumptionResult;
import com.branofen.app.bean.FeedBackListResult;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.bean.UserResult;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

import java.util.HashMap;

public class UserRequest {

	/**
	 * 登录
	 * 
	 * @param context
	 * @param companyId
	 * @param uid
	 * @param pwd
	 * @param listener
	 */
	public static void Login(Context context, String companyId, String uid,
			String pwd, VolleyListener<LoginResult> listener) {
		// Unlike the other calls, this map is created empty rather than taken from
		// BaseRequest.getTokenMap(), so the request holds only the five entries put here.
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("CompanyId", companyId);
		hm.put("Type", "Login");
		hm.put("Uid", uid);
		hm.put("Pwd", pwd);
		// Version is always sent as the literal "0"; nothing in this method reads the app's real
		// version.
		hm.put("Version", "0");
		MyVolley.post(context, IConstants.URL_USER, LoginResult.class, hm,
				listener);
	}

	/**
	 * 查看用户信息
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getUserInfo(Context context,
			VolleyListener<UserResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "queryAccount");
		MyVolley.post(context, IConstants.URL_USER, UserResult.class, hm,
				listener);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param context
	 * @param listener
	 */
	public static void changePwd(Context context, String oldPwd, String newPwd,
			VolleyListener<Object> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "ChangePassword");
		hm.put("OldPwd", oldPwd);
		hm.put("NewPwd", newPwd);
		// The reply is parsed as a plain Object, so the listener gets no typed fields. feedBack
		// does the same.
		MyVolley.post(context, IConstants.URL_USER, Object.class, hm,
				listener);
	}

	/**
	 * 获得消费
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getConsumptionList(Context context,
			VolleyListener<ConsumptionResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "ConsumptionHistogram");
		// Always asks for the first page with a fixed 31 rows; the caller cannot choose paging
		// here, unlike the list methods below.
		hm.put("Rows", "31");
		hm.put("Page", "1");
		MyVolley.post(context, IConstants.URL_USER, ConsumptionResult.class,
				hm, listener);
	}

	/**
	 * 获取余额变化明细列表
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getAmountList(Context context, int pageIndex,
			int pageSize, VolleyListener<AmountResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "AccountChanges");
		// Paging values are sent as decimal strings; for example, pageIndex 1 and pageSize 10 send
		// "1" and "10".
		hm.put("Page", pageIndex+"");
		hm.put("Rows", pageSize+"");
		MyVolley.post(context, IConstants.URL_USER, AmountResult.class, hm,
				listener);
	}

	/**
	 * 获取反馈处理结果列表
	 * 
	 * @param context
	 * @param listener
	 */
	public static void getFeedBackList(Context context, int pageIndex,
			int pageSize, VolleyListener<FeedBackListResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "queryAdvice");
		hm.put("Page", pageIndex+"");
		hm.put("Rows", pageSize+"");
		MyVolley.post(context, IConstants.URL_USER, FeedBackListResult.class,
				hm, listener);
	}

	/**
	 * 意见反馈
	 * 
	 * @param context
	 * @param message
	 * @param listener
	 */
	public static void feedBack(Context context, String message,
			VolleyListener<Object> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "sendAdvice");
		hm.put("Message", message);
		MyVolley.post(context, IConstants.URL_USER, Object.class, hm,
				listener);
	}

	/**
	 * 用户地址列表
	 * 
	 * @param context
	 * @param pageIndex
	 * @param pageSize
	 * @param listener
	 */
	public static void getAddress(Context context, int pageIndex, int pageSize,
			VolleyListener<AddressResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "GetAddressList");
		hm.put("Page", pageIndex+"");
		hm.put("Rows", pageSize+"");
		MyVolley.post(context, IConstants.URL_USER, AddressResult.class, hm,
				listener);
	}

}
