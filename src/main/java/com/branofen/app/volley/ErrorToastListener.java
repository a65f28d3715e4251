/*
 * Turns a Volley error into a user toast chosen from its message, then passes the error and any
 * parsed server result to an optional VolleyListener.
 */
package com.branofen.app.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.NetUtils;
import com.branofen.app.utils.ToastUtils;

/**
 * 在这里处理网络错误
 */
public class ErrorToastListener<T> implements Response.ErrorListener {

	private Context mContext;
	private VolleyListener<T> listener;
	/**
	 * Set only in the msg: branch, so it stays null unless this instance has parsed a server
	 * result.
	 */
	private BaseResult baseResult;

	public ErrorToastListener(Context context) {
		mContext = context;
	}

	public ErrorToastListener(Context context, VolleyListener<T> listener) {
		mContext = context;
		this.listener = listener;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String result = error.getMessage();
		// With no message, connectivity decides between a network error toast and a generic
		// failure toast.
		if (result == null) {
			if (!NetUtils.isConnected(mContext)) {
				ToastUtils.showToast("网络错误，请检查您的网络");
			} else {
				ToastUtils.showToast("网络请求失败");
			}
		} else if (result.startsWith("msg:")) {
			// The msg: prefix is added by GsonRequest when the server's result code is not 200;
			// the rest is the JSON body, whose reason is shown.
			baseResult =  JsonUtils.json2Obj(result.substring(4), BaseResult.class);
			ToastUtils.showToast(baseResult.reason);
		} else if (result.startsWith("java.net.ConnectException")) {
			ToastUtils.showToast("网络错误，请检查您的网络");
		} else if (result.startsWith("java.net.SocketTimeoutException") || result.startsWith("org.apache.http.conn.ConnectTimeoutException")) {
			ToastUtils.showToast("网络连接超时");
		} else if (result.startsWith("java.net.UnknownHostException")) {
			ToastUtils.showToast("未知网络错误");
		} else {
			ToastUtils.showToast("网络请求失败");
		}
		// Called after the toast for every error.
		if (listener != null) {
			listener.onErrorResponse(error,baseResult);
		}
	}
}
