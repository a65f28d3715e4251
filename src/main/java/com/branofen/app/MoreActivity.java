/*
 * Settings-style screen that shows the image cache size and offers actions to clear it, open an
 * about page and log out. Clearing asks for confirmation, shows a waiting dialog and runs
 * ClearTask; when the task completes it hides the dialog and reads the cache size again. The about
 * page URL comes from the stored login JSON. Logging out empties the saved token and then opens
 * LoginActivity with extra_login_lose set.
 */
package com.branofen.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.branofen.app.base.BaseActivity;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.SPUtils;

/**
 * 
 * ClassName: MoreActivity<br/>
 * Function: 更多页面 <br/>
 */
public class MoreActivity extends BaseActivity implements
		View.OnClickListener
{
	private TextView mTvCache;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}
	
	private void initData()
	{
		// The cache size text is read once at start and refreshed only after ClearTask finishes.
		mTvCache.setText(ImageLoadUtils.getInstance().getCache());
	}

	private void initUI()
	{
		mTvCache = (TextView) findViewById(R.id.more_cache);
		findViewById(R.id.more_clear).setOnClickListener(this);
		findViewById(R.id.more_about).setOnClickListener(this);
		findViewById(R.id.more_loginOut).setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {

		return R.layout.activity_more;
	}
	
	@Override
	protected String getTitleName() {

		return getString(R.string.title_more);
	}

	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.more_clear:
			showClearDialog();
			break;
		case R.id.more_about:
			Bundle bundle = new Bundle();
			// Parses the saved login JSON on each tap to get companyUrl, and opens that page in
			// WebActivity under the extra_url and extra_title keys.
			bundle.putString("extra_url", JsonUtils.json2Obj(SPUtils.getInstance().readLoginJson(), LoginResult.class).companyUrl);
			bundle.putString("extra_title", "关于我们");
			openActivity(WebActivity.class, bundle);
			break;
		case R.id.more_loginOut:
			showLoginOutDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 
	 * showLoginOutDialog:(展示确认退出登录对话框). <br/>
	 */

	private void showLoginOutDialog()
	{
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确认退出当前账户？").setDialogType(CustomDialog.DIALOG_DOUBLEBTN).setOnCustomDialogListener(new CustomDialogListener() {
			@Override
			public void onSureClicked()
			{
				super.onSureClicked();
				//清空token
				SPUtils.getInstance().saveToken("");
				Intent intent = new Intent(MoreActivity.this, LoginActivity.class);
				intent.putExtra("extra_login_lose", true);
				startActivity(intent);
			}
		}).show();
	}
	
	/**
	 * 
	 * showClearDialog:(展示清除缓存对话框). <br/>
	 */

	private void showClearDialog()
	{
		new CustomDialog.Builder(this).setTitle("提示").setMessage("确认清除缓存？").setDialogType(CustomDialog.DIALOG_DOUBLEBTN).setOnCustomDialogListener(new CustomDialogListener() {
			@Override
			public void onSureClicked()
			{
				super.onSureClicked();
				showWaitingDialog();
				new ClearTask().execute();
			}
		}).show();
	}

	//清除缓存异步请求
	class ClearTask extends AsyncTask<Void, Void, Void>
	{

		/**
		 * doInBackground runs off the main thread, so clearing cache files does not block the UI;
		 * onPostExecute runs back on the main thread, where the dialog and text view can be
		 * touched.
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			ImageLoadUtils.getInstance().clearCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// As an inner class, the task reaches the activity's waiting dialog and mTvCache
			// directly.
			hideWaitingDialog();
			mTvCache.setText(ImageLoadUtils.getInstance().getCache());
		}
	}
}
