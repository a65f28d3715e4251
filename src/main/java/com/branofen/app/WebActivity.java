/*
 * Loads a URL passed in an extra into a WebView with JavaScript and zoom enabled, showing a
 * progress bar while pages load and using the extra title as the screen title. onCreate order
 * matters: initUI finds the views, initData reads mUrl, and initWeb configures the view and loads
 * mUrl, so any other order would reach fields that are still null. Back presses step through
 * WebView history before the screen closes.
 */
package com.branofen.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.branofen.app.base.BaseActivity;

public class WebActivity extends BaseActivity {

	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_TITLE = "extra_title";
	private ProgressBar mProgressBar;
	private WebView mWebView;
	/**
	 * Start URL taken from the extras; it is loaded once, and back() compares the current page
	 * against it to decide when to close.
	 */
	private String mUrl;

	@Override
	protected int getContentViewID() {

		return R.layout.activity_web;
	}

	@Override
	protected String getTitleName() {

		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		initWeb();

	}

	public void initUI() {
		mProgressBar = (ProgressBar) findViewById(R.id.web_progressBar);
		mWebView = (WebView) findViewById(R.id.webView);
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setTitle(bundle.getString(EXTRA_TITLE));
			mUrl = bundle.getString(EXTRA_URL);

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb() {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, hence the guard; pinch zoom stays
		// enabled on every version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);// 隐藏缩放按钮
		}
		// A wide viewport together with overview mode lays the page out at its own width, then
		// zooms out so that whole width fits the screen.
		webSettings.setUseWideViewPort(true);// 用于设置webview使用一个比较宽的viewport
		webSettings
				.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 用于设置webview的布局
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				// Progress runs from 0 to 100. The bar shows for every value below 100 and hides
				// at 100, then comes back when a later navigation reports lower progress.
				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed() {
		// Replaces the default close so that back moves through the page history first.
		back();

	}

	/**
	 * Closes the screen when nothing has loaded, the start URL is showing or there is no history
	 * (the start URL redirected). Otherwise steps back through WebView history.
	 */
	private void back() {
		String currentUrl = mWebView.getUrl();
		if (currentUrl == null) {
			finish();
		} else if (currentUrl.equals(mUrl) || !mWebView.canGoBack()) {
			finish();
		} else {
			mWebView.goBack();
		}

	}

}
