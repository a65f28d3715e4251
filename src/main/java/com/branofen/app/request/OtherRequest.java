/*
 * Builds request parameters for message, banner and notice queries and posts them to
 * IConstants.URL_USER through MyVolley, which parses the reply into the given result class and
 * hands it to the caller's listener. Every method starts from BaseRequest.getTokenMap(), and its
 * "Type" entry selects the server operation.
 */
package com.branofen.app.request;

import com.branofen.app.constans.IConstants;
import android.content.Context;

import com.branofen.app.bean.BannerResult;
import com.branofen.app.bean.MessResult;
import com.branofen.app.bean.NoticeResult;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

import java.util.HashMap;

public class OtherRequest {

	/**
	 * 广告
	 */
	public static void getMessList(Context context,
			VolleyListener<MessResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "GetMessList");
		MyVolley.post(context, IConstants.URL_USER, MessResult.class, hm,
				listener);
	}

	/**
	 * 广告图
	 */
	public static void getBannerList(Context context, String messID,
			VolleyListener<BannerResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "GetBanderList");
		// The caller's messID is sent under the key "PlaceId".
		hm.put("PlaceId", messID);
		MyVolley.post(context, IConstants.URL_USER, BannerResult.class, hm,
				listener);
	}

	/**
	 * 通知列表
	 */
	public static void getNoticeList(Context context, int pageIndex,
			int pageSize, VolleyListener<NoticeResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "queryNotice");
		// The map holds only strings, so the int paging values are turned into decimal text; page
		// 2 of 20 sends "2" and "20".
		hm.put("Page", pageIndex + "");
		hm.put("Rows", pageSize + "");
		MyVolley.post(context, IConstants.URL_USER, NoticeResult.class, hm,
				listener);
	}

	/**
	 * 通知详情
	 */
	public static void getNoticeDetail(Context context, String id,
			VolleyListener<NoticeResult> listener) {
		HashMap<String, String> hm = BaseRequest.getTokenMap();
		hm.put("Type", "queryNoticeInfo");
		hm.put("Id", id);
		MyVolley.post(context, IConstants.URL_USER, NoticeResult.class, hm,
				listener);
	}
}
