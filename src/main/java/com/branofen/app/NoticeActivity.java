/*
 * Shows a paged list of notices with pull-down refresh and pull-up load-more. The list and its
 * adapter share one ArrayList: each response appends to or replaces that list and then notifies
 * the adapter, and the loaded count and the server total go to setSuccess. Tapping a row opens
 * NoticeDetailActivity with the tapped notice.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.adapter.NoticeAdapter;
import com.branofen.app.base.BaseRefreshActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.NoticeResult;
import com.branofen.app.request.OtherRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;

/**
 * 
 * ClassName: NoticeActivity<br/>
 * Function: 公告页面 <br/>
 */
public class NoticeActivity extends BaseRefreshActivity<PullToRefreshListView> implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener
{
	//为listview添加头布局，因此点击事件的position需要减去添加的头布局数量
	private int mHeaderViewsCount;
	
	private ArrayList<NoticeResult.NoticeInfo> mNoticeList;
	
	private NoticeAdapter mNoticeAdapter;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		// Loading starts only after initData has attached the adapter and the listeners.
		refresh();
	}

	private void initData()
	{
		mNoticeList = new ArrayList<NoticeResult.NoticeInfo>();
		
		mNoticeAdapter = new NoticeAdapter(this, mNoticeList);
		mPtrView.setAdapter(mNoticeAdapter);
		mPtrView.setOnRefreshListener(this);
		mPtrView.setOnItemClickListener(this);
		
		// Read from the inner ListView after the adapter is set, so it counts the header rows the
		// pull-to-refresh view has added.
		mHeaderViewsCount = mPtrView.getRefreshableView().getHeaderViewsCount();
	}

	private void initUI()
	{
		mPtrView = (PullToRefreshListView) findViewById(R.id.ptrView);
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
	}
	
	@Override
	protected int getContentViewID() {

		return R.layout.activity_notice;
	}
	
	@Override
	protected String getTitleName() {

		return getString(R.string.title_notice);
	}
	
	/**
	 * 
	 * getNoticeList:(获取公告列表数据). <br/>
	 * @param isRefresh 是否刷新
	 */

	private void getNoticeList(final boolean isRefresh)
	{
		//分页起始位置：刷新或列表为空时从1开始，否则从已加载数量+1开始
		int pageIndex = isRefresh || mNoticeList.size() == 0 ? 1 : mNoticeList.size() + 1;
		// Example: with 20 notices loaded, a pull-up sends start 21 and size 10; a refresh always
		// sends 1.
		OtherRequest.getNoticeList(this, pageIndex, 10, new VolleyListener<NoticeResult>() {
			
			@Override
			public void onResponse(NoticeResult response)
			{
				// The list is cleared only once a refresh succeeds, so old rows stay visible while
				// waiting and after a failed refresh.
				if( isRefresh )
				{
					mNoticeList.clear();
				}
				if (response.noticeList != null) {
					mNoticeList.addAll(response.noticeList);
				}
				mNoticeAdapter.notifyDataSetChanged();
				setSuccess(mNoticeList.size(), response.total);
			}
			
			@Override
			public void onErrorResponse(VolleyError error, BaseResult baseResult)
			{
				// Only the loaded count is passed on failure; the rows already shown are kept.
				setError(mNoticeList.size());
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		//刷新
		getNoticeList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		//加载下一页
		getNoticeList(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		position -= mHeaderViewsCount;
		// The header offset can make position negative, so any position outside the list, such as
		// a header row, is ignored.
		if( position >= 0 && position < mNoticeList.size() )
		{
			Bundle bundle = new Bundle();
			bundle.putSerializable(NoticeDetailActivity.EXTRA_NOTICE, mNoticeList.get(position));
			openActivity(NoticeDetailActivity.class, bundle);
		}
	}
	
}
