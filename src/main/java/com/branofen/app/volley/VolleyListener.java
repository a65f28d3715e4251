/*
 * Volley's success callback plus an error callback that also carries the parsed server result,
 * which may be null.
 */
package com.branofen.app.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branofen.app.bean.BaseResult;

/**
 * 用于回调
 */
public interface VolleyListener<T> extends Response.Listener<T> {
	void onErrorResponse(VolleyError error,BaseResult baseResult);
}
