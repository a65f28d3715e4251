/*
 * A Volley request that decodes the reply as JSON into the given class. It first reads the common
 * result code: 404 sends the user to the login screen, clears the token and fails; 200 succeeds;
 * any other code fails with the body behind a msg: prefix that ErrorToastListener parses. On
 * success, login replies and replies requested with isReason are parsed whole, and the rest are
 * unwrapped from their Result object when it is present.
 */
package com.branofen.app.volley;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.branofen.app.LoginActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.LogUtils;
import com.branofen.app.utils.SPUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 这里自定义了一个与Gson结合的Request
 */
public class GsonRequest<T> extends Request<T> {
	private static final String TAG = GsonRequest.class.getName();
	private final Response.Listener<T> mListener;
	private Context context;
	/**
	 * When true, a successful reply is parsed whole even if it holds a Result object.
	 */
	private boolean isReason;
	// 解析json需要用到Gson，Gson可以把一个bean对象转换为json，反之也行。
	private Class<T> mClass;

	/**
	 * 构造方法
	 */
	public GsonRequest(Context context, int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.context = context;
		mListener = listener;
		mClass = clazz;
		// Timeout of 20000 ms with one retry; with multiplier 1.0 Volley doubles the timeout to 40
		// s for the retry.
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
	}

	public GsonRequest(Context context, int method, String url, Class<T> clazz, boolean isReason, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.context = context;
		this.isReason = isReason;
		mListener = listener;
		mClass = clazz;
		setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
	}

	public GsonRequest(Context context, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Shorthand for a GET without isReason.
		this(context, Method.GET, url, clazz, listener, errorListener);
	}

	/**
	 * 回调正确的结果
	 */
	@Override
	protected void deliverResponse(T response) {
		// Volley calls this on the main thread with the parsed object.
		mListener.onResponse(response);
	}

	/**
	 * 添加header信息
	 * Header头数据集合
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied into a new mutable map so headers can be added; none are added here.
		Map<String, String> superHeaders = super.getHeaders();
		Map<String, String> headers;
		if (superHeaders == null) {
			headers = new HashMap<String, String>();
		} else
			headers = new HashMap<String, String>(superHeaders);
		return headers;
	}

	/**
	 * 对服务器返回的数据解析
	 * 
	 * @param response
	 *            服务器返回的数据
	 * @return 返回解析后的数据
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			if (response.statusCode == 200) {
				// The charset comes from the Content-Type header, which Volley defaults to
				// ISO-8859-1.
				String jsonStr = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				// 带Token的登录结果不写入日志
				if (!jsonStr.contains("Token")) {
					LogUtils.e("result", "result==>" + jsonStr);
				}
				BaseResult baseResult = JsonUtils.json2Obj(jsonStr, BaseResult.class);
				// A 404 result code means the login has lapsed: the login screen opens with a
				// flag, the token is cleared, and the request fails with the body so its reason is
				// toasted.
				if (baseResult.resultCode ==404) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("extra_login_lose", true);
					context.startActivity(intent);
					SPUtils.getInstance().saveToken("");

					return Response.error(new VolleyError("msg:" + jsonStr));
				}

				if (baseResult.resultCode == 200) {
					// A reply containing Token is saved as the login JSON before parsing, and the
					// same check keeps it out of the log.
					if (jsonStr.contains("Token")) {
						SPUtils.getInstance().saveLoginJson(jsonStr);
						return Response.success(JsonUtils.json2Obj(jsonStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
					} else if (isReason) {
						return Response.success(JsonUtils.json2Obj(jsonStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
					}

					// Otherwise a reply whose Result is {"id":1} is parsed from {"id":1} alone,
					// and a reply without Result is parsed whole.
					JsonObject jObj = new JsonParser().parse(jsonStr).getAsJsonObject();
					if (jObj.get("Result") == null) {
						return Response.success(JsonUtils.json2Obj(jsonStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
					}
					// Result must be a JSON object here; an array or primitive makes
					// getAsJsonObject throw.
					jsonStr = jObj.get("Result").getAsJsonObject().toString();
					return Response.success(JsonUtils.json2Obj(jsonStr, mClass), HttpHeaderParser.parseCacheHeaders(response));
				} else {
					return Response.error(new VolleyError("msg:" + jsonStr));
				}
			} else {
				// Any HTTP status other than 200 fails as a ParseError.
				return Response.error(new ParseError(response));
			}
		} catch (UnsupportedEncodingException e) {
			// Only a charset decoding failure is caught.
			return Response.error(new ParseError(e));
		}
	}
}
