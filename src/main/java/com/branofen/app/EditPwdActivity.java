/*
 * Lets the user change their password by entering the old password, a new one, and the new one
 * again. changePwd checks the input in a fixed order and stops at the first failure. It shows a
 * toast and moves focus to the field at fault. Only input that passes every check is sent through
 * UserRequest.changePwd. The screen closes only when the server reports success.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.ClearEditText;

public class EditPwdActivity extends BaseActivity implements OnClickListener {

	private ClearEditText mEtPwdOld;
	private ClearEditText mEtPwdNew;
	private ClearEditText mEtPwdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		setEditArray(new EditText[] { mEtPwdOld, mEtPwdNew, mEtPwdAgain });
	}

	private void initUI() {
		mEtPwdOld = (ClearEditText) findViewById(R.id.editPwd_old);
		mEtPwdNew = (ClearEditText) findViewById(R.id.editPwd_new);
		mEtPwdAgain = (ClearEditText) findViewById(R.id.editPwd_again);
		findViewById(R.id.editPwd_btn).setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_edit_pwd;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_edit_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editPwd_btn:
			changePwd();
			break;
		}
	}

	private void changePwd() {
		// The old password is checked only for emptiness, not for length.
		final String oldPwd = mEtPwdOld.getText().toString();
		if (StringUtils.isEmptyString(oldPwd)) {
			ToastUtils.showToast("请输入旧密码");
			mEtPwdOld.requestFocus();
			return;
		}
		final String newPwd = mEtPwdNew.getText().toString();
		if (StringUtils.isEmptyString(newPwd)) {
			ToastUtils.showToast("请输入新密码");
			mEtPwdNew.requestFocus();
			return;
		}

		String pwdAgain = mEtPwdAgain.getText().toString();
		if (StringUtils.isEmptyString(pwdAgain)) {
			ToastUtils.showToast("请输入确认密码");
			mEtPwdAgain.requestFocus();
			return;
		}

		// The new password must be 6 to 32 characters long, inclusive. Length is checked only
		// after all three fields are known to be non-empty.
		if (newPwd.length() < 6 || newPwd.length() > 32) {
			ToastUtils.showToast("密码格式不正确");
			mEtPwdNew.requestFocus();
			return;
		}
		// The confirmation must meet the same length limits before the two are compared.
		if (pwdAgain.length() < 6 || pwdAgain.length() > 32) {
			ToastUtils.showToast("密码格式不正确");
			mEtPwdAgain.requestFocus();
			return;
		}
		// Matching is checked last, so a short confirmation reports a format error rather than a
		// mismatch.
		if (!StringUtils.isEqualsString(newPwd, pwdAgain)) {
			ToastUtils.showToast("密码不一致");
			mEtPwdAgain.requestFocus();
			return;
		}
		showWaitingDialog();
		UserRequest.changePwd(this, oldPwd, newPwd, new VolleyListener<Object>() {

			@Override
			public void onResponse(Object response) {
				hideWaitingDialog();
				ToastUtils.showToast("密码修改成功");
				finish();
			}

			@Override
			public void onErrorResponse(VolleyError error,
					BaseResult baseResult) {
				// On failure the dialog closes and the fields stay as typed, so the user can try
				// again.
				hideWaitingDialog();
			}
		});
	}
}
