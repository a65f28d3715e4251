/*
 * Lets the user pick a merchant from a list fetched from the server. Tapping an entry saves its id
 * and name through SPUtils. It then either opens MainActivity, when launched from login, or
 * returns the entry as the extra_mess extra under TabHome.RESULT_MESS. The screen closes in both
 * cases.
 */
package com.branofen.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.branofen.app.adapter.MessAdapter;
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MessResult;
import com.branofen.app.fragment.TabHome;
import com.branofen.app.request.OtherRequest;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;

/**
 * 
 * ClassName: MessActivity<br/>
 * Function: 选择商家页面 <br/>
 */
public class MessActivity extends BaseLoadActivity implements
		AdapterView.OnItemClickListener
{
	public static final String EXTRA_FROM_LOGIN = "extra_from_login";
	
	private boolean isFromLogin;
	
	/**
	 * Holds the last response's list; onItemClick indexes it directly by position, since no header
	 * rows are added to this list view.
	 */
	private ArrayList<MessResult.MessInfo> mMessList;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initData()
	{
		Bundle bundle = getBundle();
		if( bundle != null )
		{
			// A missing key reads as false, so returning a result is the default path.
			isFromLogin = bundle.getBoolean(EXTRA_FROM_LOGIN);
			if( isFromLogin )
			{
				//如果是登录时跳转，则隐藏回退按钮
				hideBack();
			}
			
		}
		getData();
	}

	@Override
	protected void getData()
	{
		OtherRequest.getMessList(this, new VolleyListener<MessResult>()
		{
			@Override
			public void onResponse(MessResult response)
			{
				mMessList = response.messList;
				// A null or empty list shows the empty state and never attaches the adapter or the
				// click listener.
				if( mMessList == null || mMessList.size() == 0 )
				{
					setEmpty();
				}
				else
				{
					//设置成功状态
					setSuccess();
					//加载数据，显示布局
					ListView listView = (ListView) findViewById(R.id.mess_listView);
					listView.setAdapter(new MessAdapter(MessActivity.this, mMessList));
					listView.setOnItemClickListener(MessActivity.this);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error, BaseResult baseResult)
			{
				setError(true, baseResult);
			}
		});
	}
	
	private void initUI()
	{
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
	}

	@Override
	protected int getContentViewID() {

		return R.layout.activity_mess;
	}
	
	@Override
	protected String getTitleName() {

		return getString(R.string.title_mess);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent data = new Intent();
		data.putExtra("extra_mess", mMessList.get(position));
		SPUtils.getInstance().saveMessID(mMessList.get(position).id);
		SPUtils.getInstance().saveMessName(mMessList.get(position).messName);
		if( isFromLogin )
		{
			//isFromLogin:跳转首页
			data.setClass(this, MainActivity.class);
			startActivity(data);
		}
		else
		{
			//返回时返回结果对象
			setResult(TabHome.RESULT_MESS, data);
		}
		// Finishing after both branches removes the picker, so pressing back in MainActivity does
		// not return here.
		finish();
	}
	
}
