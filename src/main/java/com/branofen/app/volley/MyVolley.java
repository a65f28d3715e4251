/*
 * Static entry point for network calls, owning one RequestQueue and ImageLoader that init builds
 * and the first request creates lazily. The get and post helpers wrap GsonRequest so success goes
 * to the caller's VolleyListener and errors pass through ErrorToastListener for a toast first. The
 * plain string get bypasses GsonRequest and ErrorToastListener, so it has no result code handling
 * and no toasts.
 */
package com.branofen.app.volley;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.branofen.app.utils.LogUtils;

import java.util.Map;

/**
 * 对外提供访问volley
 */
public class MyVolley {

	private MyVolley() {
	}

	/**
	 * Shared by every request; replaced whenever init runs.
	 */
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	/**
	 * Returns the queued request so the caller can cancel it.
	 */
	public static <T> GsonRequest<T> get(Context context, String url, final Class<T> clazz, final VolleyListener<T> listener) {
		LogUtils.d("get", "url ==> " + url);
		// Request a string response from the provided URL.
		GsonRequest<T> request = new GsonRequest<T>(context, Request.Method.GET, url, clazz, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				listener.onResponse(response);
			}
		}, new ErrorToastListener(context, listener));
		// The first request builds the queue and image loader from this context.
		if (mRequestQueue == null)
			init(context);
		mRequestQueue.add(request);
		return request;
	}

	/**
	 * T only shapes the return value, which is always null; errors reach the listener with a null
	 * BaseResult.
	 */
	public static <T> T get(Context context, String url, final VolleyListener<String> listener) {
		// Request a string response from the provided URL.
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				listener.onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error, null);
			}
		});
		if (mRequestQueue == null)
			init(context);
		mRequestQueue.add(request);
		return null;
	}

	public static <T> GsonRequest<T> post(Context context, String url, Class<T> clazz, final Map<String, String> params, final VolleyListener<T> listener) {
		LogUtils.d("post", "url ==> " + url);
		// The anonymous subclass overrides getParams so Volley form-encodes params into the POST
		// body.
		GsonRequest<T> request = new GsonRequest<T>(context, Request.Method.POST, url, clazz, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				listener.onResponse(response);
			}
		}, new ErrorToastListener(context, listener)) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Logs the parameters as JSON each time Volley asks for them.
				LogUtils.d("post", "post ==> " + new Gson().toJson(params));
				return params;
			}
		};
		if (mRequestQueue == null)
			init(context);
		mRequestQueue.add(request);
		return request;
	}

	/**
	 * Like post, but with isReason set, so the whole reply (with its Reason) is parsed even when it
	 * has a Result object; returns null instead of the request.
	 */
	public static <T> T postWithReason(Context context, String url, Class<T> clazz, final Map<String, String> params, final VolleyListener<T> listener) {
		// Same as post but with isReason true, so the whole reply is parsed.
		GsonRequest<T> request = new GsonRequest<T>(context, Request.Method.POST, url, clazz, true, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				listener.onResponse(response);
			}
		}, new ErrorToastListener(context, listener)) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				LogUtils.d("post", "post ==> " + new Gson().toJson(params));
				return params;
			}
		};
		if (mRequestQueue == null)
			init(context);
		mRequestQueue.add(request);
		return null;
	}

	public static void init(Context context) {
		// Each call builds a new queue and image loader, dropping the references to the old ones.
		mRequestQueue = Volley.newRequestQueue(context);

		int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// 使用可用内存的1/8作为图片缓存
		int cacheSize = 1024 * 1024 * memClass / 8;
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			// Unlike get and post, this does not initialize lazily, so it throws until a request
			// or init has run.
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	/**
	 * 图片加载，需要先调用init初始化。
	 */
	public static ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}
}
