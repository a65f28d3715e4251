/*
 * Shows one notice. The title and time come straight from the NoticeInfo passed in the bundle,
 * while the body is fetched from the server by that notice's Id. initUI must run before initData,
 * which writes into the text views that initUI looks up.
 */
package com.branofen.app;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.NoticeResult;
import com.branofen.app.request.OtherRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

/**
 * 
 * ClassName: NoticeDetailActivity<br/>
 * Function: 公告详情页面 <br/>
 */
public class NoticeDetailActivity extends BaseLoadActivity
{
	public static final String EXTRA_NOTICE = "extra_notice";
	
	/**
	 * Notice Id copied from the passed item and used as the key for the detail request.
	 */
	private String id;
	
	private TextView mTvTitle;
	private TextView mTvTime;
	private TextView mTvContent;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		getData();
	}

	private void initData()
	{
		Bundle bundle = getBundle();
		if( bundle != null )
		{
			NoticeResult.NoticeInfo notice = (NoticeResult.NoticeInfo) bundle.getSerializable(EXTRA_NOTICE);
			if( notice != null )
			{
				mTvTitle.setText(notice.title);
				mTvTime.setText(notice.time);
				id = notice.Id;
			}
		}
	}

	@Override
	protected void getData()
	{
		OtherRequest.getNoticeDetail(this, id, new VolleyListener<NoticeResult>() {
			
			@Override
			public void onResponse(NoticeResult response)
			{
				// Only the first returned entry's content is used; a null or empty list shows the
				// empty state, while the title and time already set stay on screen.
				if( response.noticeList == null || response.noticeList.size() <= 0 )
				{
					setEmpty();
				}
				else
				{
					mTvContent.setText(response.noticeList.get(0).content);
					setSuccess();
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
		mTvTitle = (TextView) findViewById(R.id.notice_title);
		mTvTime = (TextView) findViewById(R.id.notice_time);
		mTvContent = (TextView) findViewById(R.id.notice_content);
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
	}
	
	@Override
	protected int getContentViewID() {

		return R.layout.activity_notice_detail;
	}
	
	@Override
	protected String getTitleName() {

		return getString(R.string.title_notice);
	}
	
}
