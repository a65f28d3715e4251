/*
 * Login screen. It checks that the unit code, user name and password are all filled in, then sends
 * them through UserRequest.Login. On success it saves the returned token and the user name, calls
 * the application's exit(), and opens the next screen. That screen is MessActivity if no mess name
 * is stored yet, otherwise MainActivity. Pressing back also calls the application's exit() instead
 * of returning to an earlier screen.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.ClearEditText;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * Intent extra read into isLoginLose.
	 */
	public static final String EXTRA_LOGIN_LOSE = "extra_login_lose";
	private ClearEditText mEtCode;
	private ClearEditText mEtName;
	private ClearEditText mEtPwd;
	private boolean isLoginLose;
	private String mUserNameBefore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		hideBack();
		setEditArray(new EditText[] { mEtCode, mEtName, mEtPwd });
	}

	@Override
	public void onBackPressed() {
		((YYApplication) getApplication()).exit();
	}

	private void initData() {
		isLoginLose = getIntent()
				.getBooleanExtra(EXTRA_LOGIN_LOSE, false);
		// Reads the user name stored before this login attempt.
		mUserNameBefore = SPUtils.getInstance().readUserName();
	}

	private void initUI() {
		mEtCode = (ClearEditText) findViewById(R.id.login_code);
		mEtName = (ClearEditText) findViewById(R.id.login_name);
		mEtPwd = (ClearEditText) findViewById(R.id.login_pwd);
		findViewById(R.id.login_btn).setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_login;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_login);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		}
	}

	private void login() {
		// Fields are checked in on-screen order. The first empty one gets a toast and focus, and
		// nothing is sent.
		String code = mEtCode.getText().toString();
		if (StringUtils.isEmptyString(code)) {
			ToastUtils.showToast("请输入您的单位代码");
			mEtCode.requestFocus();
			return;
		}
		final String name = mEtName.getText().toString();
		if (StringUtils.isEmptyString(name)) {
			ToastUtils.showToast("请输入用户名");
			mEtName.requestFocus();
			return;
		}
		String pwd = mEtPwd.getText().toString();
		if (StringUtils.isEmptyString(pwd)) {
			ToastUtils.showToast("请输入密码");
			mEtPwd.requestFocus();
			return;
		}
		// Only emptiness is checked here. Any other rules on the credentials are left to the
		// server.
		showWaitingDialog();
		UserRequest.Login(this, code, name, pwd, new VolleyListener<LoginResult>() {

			@Override
			public void onResponse(LoginResult response) {
				hideWaitingDialog();
				// The token and name are saved before navigation, so the next screen can read
				// them.
				SPUtils.getInstance().saveToken(response.token);
				SPUtils.getInstance().saveUserName(name);
				ToastUtils.showToast("登录成功");
				((YYApplication) getApplication()).exit();
				// The mess name is read after exit() has been called. An empty value leads to
				// MessActivity with extra_from_login set to true.
				if (StringUtils.isEmptyString(SPUtils.getInstance().readMessName())) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("extra_from_login", true);
					openActivity(MessActivity.class, bundle);
				}else {
					openActivity(MainActivity.class);
				}
				finish();
			}

			@Override
			public void onErrorResponse(VolleyError error, BaseResult baseResult) {
				// On error only the dialog is closed, and the entered credentials remain.
				hideWaitingDialog();
			}
		});
	}

}
