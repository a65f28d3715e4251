/*
 * Screen for editing the user's name, defined only by its layout resource and title string.
 */
package com.branofen.app;

import com.branofen.app.base.BaseActivity;

/**
 * 修改姓名
 */
public class EditNameActivity extends BaseActivity {

	@Override
	protected int getContentViewID() {
		return R.layout.activity_edit_name;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_edit_name);
	}
}
