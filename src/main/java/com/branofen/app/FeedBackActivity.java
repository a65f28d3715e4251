/*
 * Shows the user's feedback messages in a pull-to-refresh list, ten per page, and lets them submit
 * a new message. Pulling down reloads page 1 and pulling up appends the next page, both through
 * getFeedBackList. mFeedBackList is shared with the adapter. After a successful submit, the new
 * message is put at the top of the list locally and the list is not reloaded from the server.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.adapter.FeedBackAdapter;
import com.branofen.app.base.BaseRefreshActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.FeedBackListResult;
import com.branofen.app.bean.FeedBackListResult.FeedBackInfo;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * 留言反馈
 */
public class FeedBackActivity extends
		BaseRefreshActivity<PullToRefreshListView> implements
		OnRefreshListener2<ListView>, OnClickListener {

	private EditText mEtMsg;
	private ArrayList<FeedBackInfo> mFeedBackList;
	private FeedBackAdapter mFeedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		// initUI assigns mPtrView, which initData needs for the adapter. Both run before
		// refresh().
		initData();
		refresh();
	}

	private void initData() {
		setShowNoMore(false);
		mFeedBackList = new ArrayList<FeedBackInfo>();
		mFeedAdapter = new FeedBackAdapter(this, mFeedBackList);
		mPtrView.setAdapter(mFeedAdapter);
		mPtrView.setOnRefreshListener(this);
	}

	private void initUI() {
		mPtrView = (PullToRefreshListView) findViewById(R.id.ptrView);
		mEtMsg = (EditText) findViewById(R.id.feedBack_et);
		findViewById(R.id.feedBack_btn).setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_feedback;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_feedkack);
	}


	private void getFeedBackList(final boolean isRefresh) {
		int page = 1;
		// The size check does not change the result for an empty list, since 0 / 10 + 1 is also 1.
		// With 20 items, 20 / 10 + 1 = 3.
		if (!isRefresh && mFeedBackList.size() != 0) {
			page = mFeedBackList.size() / 10 + 1;
		}
		UserRequest.getFeedBackList(this, page, 10,
				new VolleyListener<FeedBackListResult>() {

					@Override
					public void onResponse(FeedBackListResult response) {
						if (isRefresh) {
							mFeedBackList.clear();
						}
						// A null list from the server leaves the current items but still updates
						// the adapter and the reported count.
						if (response.feedBackList != null) {
							mFeedBackList.addAll(response.feedBackList);
						}
						mFeedAdapter.notifyDataSetChanged();
						setSuccess(mFeedBackList.size(), response.total);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						setError(mFeedBackList.size());
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFeedBackList(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getFeedBackList(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedBack_btn:
			feedBack();
			break;

		}
	}

	private void feedBack() {
		final String msg = mEtMsg.getText().toString();
		// Only an empty message is rejected. No length limit is applied here.
		if (StringUtils.isEmptyString(msg)) {
			ToastUtils.showToast("请输入留言建议");
			return;
		}
		showWaitingDialog("正在提交..");
		UserRequest.feedBack(this, msg, new VolleyListener<Object>() {

			@Override
			public void onResponse(Object response) {
				hideWaitingDialog();
				// The input is cleared only after the server accepts the message, so on failure
				// the text stays for another try.
				mEtMsg.setText("");
				FeedBackListResult result = new FeedBackListResult();
				// FeedBackInfo is an inner class, so it needs an enclosing FeedBackListResult
				// instance. The one created here is used only for that.
				FeedBackInfo info = result.new FeedBackInfo();
				info.content = msg;
				// The time shown is the device's local time when the response arrived, in the
				// yyyy/MM/dd HH:mm:ss pattern. It is not a time from the server.
				info.time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date());
				// The entry is inserted at index 0, so it appears first. It also counts toward
				// mFeedBackList.size(), which getFeedBackList uses for the next page number: 10
				// loaded plus 1 added gives 11 / 10 + 1 = 2.
				mFeedBackList.add(0, info);
				mFeedAdapter.notifyDataSetChanged();
				ToastUtils.showToast("提交成功");
			}

			@Override
			public void onErrorResponse(VolleyError error,
					BaseResult baseResult) {
				hideWaitingDialog();
			}
		});
	}

}
