/*
 * Shows a splash layout, asks the server whether this app may run, and after two seconds opens the
 * next screen. onCreate queues a delayed handler message and starts the server check at once. The
 * check can clear isValid and exit the app, and a back press sets isBack; either one stops the
 * handler from opening any screen.
 */
package com.branofen.app;

import com.branofen.app.constans.IConstants;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.GuideResult;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;

public class SplashActivity extends BaseActivity {

	/**
	 * Set once the user presses back, so the pending delayed message does not open another screen
	 * after this one has closed.
	 */
	private boolean isBack = false;
	private boolean isValid = true;

	@Override
	protected int getContentViewID() {
		return R.layout.activity_splash;
	}

	@Override
	protected String getTitleName() {

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler ignores what is in the message, so 0 only has to be delivered; 2000 ms is
		// the splash delay.
		handler.sendEmptyMessageDelayed(0, 2000);
		validAPP();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Routing order: no saved token goes to LoginActivity; a token with no saved mess name
			// goes to MessActivity with extra_from_login true; both present goes to MainActivity.
			if (!isBack && isValid) {
				if (StringUtils.isEmptyString(SPUtils.getInstance()
						.readToken())) {
					openActivity(LoginActivity.class);
				} else {

					if (StringUtils.isEmptyString(SPUtils.getInstance()
							.readMessName())) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("extra_from_login", true);
						openActivity(MessActivity.class, bundle);
					} else {
						openActivity(MainActivity.class);
					}
				}
				finish();
			}

		}
	};

	private void validAPP() {
		MyVolley.get(this, IConstants.URL_BLOCK,
				new VolleyListener<String>() {

					@Override
					public void onResponse(String response) {
						GuideResult guideResult = JsonUtils.json2Obj(response,
								GuideResult.class);
						// A false type marks the app invalid and exits. A failed request leaves
						// isValid true, so routing still goes ahead. A response that arrives after
						// the two second delay comes when the handler has already routed.
						if (!guideResult.result.type) {

							isValid = false;
							ToastUtils.showToast("版本不兼容，系统发生错误");
							((YYApplication) getApplication()).exit();

						}
					}

					@Override
					public void onErrorResponse(VolleyError volleyError,
							BaseResult baseResult) {

					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		isBack = true;
	}

}
