/*
 * Hosts the app's five bottom tabs in a FragmentTabHost, where each tab shows one fragment class
 * under an inflated indicator view with a label and a top icon. onCreate builds the tabs once
 * through initUI, which sets up the host with the support fragment manager and the
 * R.id.realtabcontent container before any tab is added. Back presses use a two-step exit: the
 * first press only warns and opens a 3-second window.
 */
package com.branofen.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.branofen.app.base.BaseActivity;
import com.branofen.app.fragment.TabCar;
import com.branofen.app.fragment.TabHome;
import com.branofen.app.fragment.TabJiecan;
import com.branofen.app.fragment.TabOrder;
import com.branofen.app.fragment.TabUser;
import com.branofen.app.utils.ImageUtils;
import com.branofen.app.utils.ToastUtils;

/**
 * 
 * ClassName: MainActivity<br/>
 * Function: 主界面 <br/>
 */
public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener
{
	/**
	 * Tags that identify each tab in the host; these are the tabId values that onTabChanged
	 * receives.
	 */
	public static final String TAB_HOME = "home";
	public static final String TAB_CAR = "car";
	public static final String TAB_ZHUANCAN = "zhuancan";
	public static final String TAB_ORDER = "order";
	public static final String TAB_USER = "user";
	
	private FragmentTabHost mTabHost;
	
	//选项文本
	private int[] tabTvIds = { R.string.tab_home, R.string.tab_jiecan, R.string.tab_car, R.string.tab_order, R.string.tab_user };
	//选项图片
	private int[] tabImageIds = { R.drawable.tabhome, R.drawable.tabzhuancan, R.drawable.tabcar, R.drawable.taborder, R.drawable.tabuser };
	
	private boolean isFirstBackPressed = true;
	
	private boolean isRefreshHome;
	
	
	public boolean isRefreshHome() {
		return isRefreshHome;
	}

	public void setRefreshHome(boolean isRefreshHome) {
		this.isRefreshHome = isRefreshHome;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initUI();
	}
	
	/**
	 * 
	 * initUI:(初始化界面). 
	 */

	public void initUI()
	{
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// The label and icon arrays run home, jiecan, car, order, user, but the tabs are added as
		// home, car, zhuancan, order, user, so the calls use indices 0, 2, 1, 3, 4 to keep each
		// tab with its own text and image.
		addTab(TAB_HOME, getString(tabTvIds[0]), tabImageIds[0], TabHome.class);
		addTab(TAB_CAR, getString(tabTvIds[2]), tabImageIds[2], TabCar.class);
		addTab(TAB_ZHUANCAN, getString(tabTvIds[1]), tabImageIds[1], TabJiecan.class);
		addTab(TAB_ORDER, getString(tabTvIds[3]), tabImageIds[3], TabOrder.class);
		addTab(TAB_USER, getString(tabTvIds[4]), tabImageIds[4], TabUser.class);
	}
	
	/**
	 * 
	 * addTab:(加入一个TAB选项). <br/>
	 * @param tabSpec 标识
	 * @param title 标题
	 * @param image 图片id
	 * @param clas 要加入的fragment
	 */

	private void addTab(String tabSpec, String title, int image, Class<?> clas) {
		// Inflated with a null parent, so the view stays detached and can be handed to the host as
		// the tab indicator.
		View v = getLayoutInflater().inflate(R.layout.item_tab, null);
		TextView tv = (TextView) v.findViewById(R.id.tab_tv);
		tv.setText(title);
		// The drawable goes in the top slot, so the icon sits above the label;
		// setCompoundDrawables draws nothing unless the drawable's bounds are already set.
		tv.setCompoundDrawables(null, ImageUtils.getTVDrawable(this, image), null, null);
		mTabHost.addTab(mTabHost.newTabSpec(tabSpec).setIndicator(v), clas, null);
		mTabHost.setOnTabChangedListener(this);
	}
	
	@Override
	protected int getContentViewID() {

		return R.layout.activity_main;
	}
	
	@Override
	protected String getTitleName() {

		return null;
	}

	@Override
	public void onTabChanged(String tabId)
	{
		
	}
	
	/**
	 * 
	 * 双击返回
	 * @see android.app.Activity#onBackPressed()
	 */

	@Override
	public void onBackPressed()
	{
		// Example: a press at 0 s shows the toast and clears the flag, and a second press at 2 s
		// reaches super and leaves; a press at 4 s finds the flag restored by the delayed Runnable
		// and warns again.
		if( isFirstBackPressed )
		{
			isFirstBackPressed = false;
			ToastUtils.showToast("再按一次将退出" + getString(R.string.app_name));
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run()
				{
					isFirstBackPressed = true;
				}
			}, 3000);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
}
