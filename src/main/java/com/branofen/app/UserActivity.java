/*
 * Shows the user name passed in the EXTRA_USER extra and opens edit screens from rows in the
 * layout, dispatching taps by view id. initUI must run before initData because initData writes
 * into the text view that initUI finds.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.base.BaseActivity;

public class UserActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_USER = "extra_user";
	private TextView mTvUserName;

	@Override
	protected int getContentViewID() {

		return R.layout.activity_user;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Without extras the name view keeps its layout text.
		if (bundle != null) {
			String userName = bundle.getString(EXTRA_USER);
			mTvUserName.setText(userName);
		}
	}

	private void initUI() {
		mTvUserName = (TextView) findViewById(R.id.user_name);

		findViewById(R.id.user_pwdView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each known row id opens its own edit screen; a tap on any other id does nothing.
		switch (v.getId()) {
		case R.id.user_nameView:
			openActivity(EditNameActivity.class);
			break;
		case R.id.user_pwdView:
			openActivity(EditPwdActivity.class);
			break;

		}
	}

}
