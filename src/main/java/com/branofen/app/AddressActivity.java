/*
 * Shows a pull-to-refresh list of delivery addresses, loaded ten at a time through
 * UserRequest.getAddress. Pulling down reloads page 1 and replaces the list, and pulling up
 * appends the next page. mListData is the same list the adapter holds, so it is changed in place
 * and the adapter is then notified. When the opening bundle has EXTRA_SELECT set to true, tapping
 * a row sends that address back to the caller and closes the screen.
 */
package com.branofen.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branofen.app.adapter.AddressAdapter;
import com.branofen.app.base.BaseRefreshActivity;
import com.branofen.app.bean.AddressResult;
import com.branofen.app.bean.AddressResult.AddressInfo;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.request.UserRequest;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 送餐地址
 */
public class AddressActivity extends BaseRefreshActivity<PullToRefreshListView>
		implements OnRefreshListener2<ListView>, OnItemClickListener {

	public static final String EXTRA_SELECT = "EXTRA_SELECT";
	public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
	public static final int RESULT_ADDRESS = 10;// 选择地址成功

	private List<AddressInfo> mListData;
	private AddressAdapter mAdapter;
	/**
	 * Set from EXTRA_SELECT. Only when it is true does the list get an item-click listener, so
	 * without it rows are not selectable.
	 */
	private boolean isSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	private void initData() {
		Bundle bundle = getBundle();
		if (bundle != null) {
			isSelect = bundle.getBoolean(EXTRA_SELECT);
			if (isSelect) {
				mPtrView.setOnItemClickListener(this);
			}
		}
	}

	private void initUI() {
		mPtrView = (PullToRefreshListView) findViewById(R.id.ptrView);
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
		mListData = new ArrayList<AddressInfo>();
		mAdapter = new AddressAdapter(this, mListData);
		mPtrView.setAdapter(mAdapter);
		mPtrView.setOnRefreshListener(this);
		// Runs last, after the adapter and refresh listener are attached.
		refresh();
	}

	private void getData(final boolean isRefresh) {
		// The next page follows from the count already loaded at ten per page. With 20 items, 20 /
		// 10 + 1 = 3.
		int page = isRefresh ? 1 : mListData.size() / 10 + 1;
		UserRequest.getAddress(this, page, 10,
				new VolleyListener<AddressResult>() {
					@Override
					public void onResponse(AddressResult response) {
						// A refresh clears the list only when its response arrives, so the old
						// rows stay visible while the request is pending.
						if (isRefresh) {
							mListData.clear();
						}
						mListData.addAll(response.getList());
						mAdapter.notifyDataSetChanged();
						// Passes the loaded count and the server total to the base class.
						setSuccess(mListData.size(), response.total);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						setError(mListData.size());
					}
				});
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_address;
	}

	@Override
	protected String getTitleName() {
		return "送餐地址";
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the list's header views, so they are subtracted to get an index into
		// mListData. With one header, position 3 maps to index 2.
		int adjPosition = position
				- mPtrView.getRefreshableView()
						.getHeaderViewsCount();
		// Ignores taps on headers (negative index) and on anything past the last data row, such as
		// a footer.
		if (adjPosition < 0 || adjPosition > mListData.size() - 1)
			return;
		Intent data = new Intent();
		data.putExtra(EXTRA_ADDRESS, mListData.get(adjPosition));
		// The caller gets the chosen AddressInfo under EXTRA_ADDRESS with result code
		// RESULT_ADDRESS (10), not RESULT_OK.
		setResult(RESULT_ADDRESS, data);
		finish();
	}

}
