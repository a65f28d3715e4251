/*
 * Shows the signed-in user's name, balance and department on a tab of MainActivity, and opens
 * other screens or the phone dialer when its rows are tapped. onCreateView inflates the layout
 * once and keeps it in mView. It then fills the rows from cached user JSON before fetching fresh
 * data from the server. Each successful fetch is written back to the cache and shown. onResume
 * fetches again only when the application's refresh-user flag is set, then clears that flag.
 */
package com.branofen.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.AddressActivity;
import com.branofen.app.BalanceActivity;
import com.branofen.app.FeedBackActivity;
import com.branofen.app.MainActivity;
import com.branofen.app.MoreActivity;
import com.branofen.app.R;
import com.branofen.app.UserActivity;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.bean.UserResult;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.JsonUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.volley.VolleyListener;

/**
 * 用户信息页
 *
 */
public class TabUser extends BaseFragment implements View.OnClickListener {

	private MainActivity mAct;

	private TextView mTvUserName, mTvBalance, mTvDepartment, mTvCall;

	private String mPhoneNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// mView survives view recreation, so inflation and the first fetch run only on the first
		// onCreateView; onDestroyView detaches the view from its old parent so it can be attached
		// again.
		if (mView == null) {
			mAct = (MainActivity) getActivity();
			mView = inflater.inflate(R.layout.tab_user, container, false);

			initUI();
			initData();
			getUserInfo();
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag lives on the application object so other screens can ask for a reload; it is
		// cleared once the request is sent, whether or not the request later succeeds.
		if (((YYApplication) mAct.getApplication()).isRefreshUser()) {
			getUserInfo();
			((YYApplication) mAct.getApplication()).setRefreshUser(false);
		}
	}

	private void initData() {
		// Cached data is shown at once, before the network answer arrives; an empty cache leaves
		// the rows as the layout defined them.
		String json = SPUtils.getInstance().readUserJson();
		if (!StringUtils.isEmptyString(json))
			setState(JsonUtils.json2Obj(json, UserResult.class));

		// Reads the stored login JSON and keeps its phone number for the call row's text and for
		// call() when that row is tapped.
		mPhoneNum = JsonUtils.json2Obj(SPUtils.getInstance().readLoginJson(),
				LoginResult.class).phoneNum;
		mTvCall.setText("客服电话：" + mPhoneNum
				+ "\n技术支持：示例软件工作室");
	}

	private void getUserInfo() {
		mAct.showWaitingDialog();
		UserRequest.getUserInfo(getActivity(),
				new VolleyListener<UserResult>() {

					@Override
					public void onErrorResponse(VolleyError error,
												BaseResult baseResult) {
						mAct.hideWaitingDialog();
					}

					@Override
					public void onResponse(UserResult response) {
						mAct.hideWaitingDialog();
						// The response is cached as JSON so the next initData can show it before
						// the network answers.
						SPUtils.getInstance().saveUserJson(
								JsonUtils.obj2Json(response));
						setState(response);
					}

				});
	}

	private void setState(UserResult response) {
		// Only the first entry of userList is shown; a null or empty list leaves whatever text the
		// rows already had.
		if (response.userList != null && response.userList.size() > 0) {
			mTvUserName.setText(response.userList.get(0).personName);
			mTvBalance.setText("￥" + PriceUtils.getPriceString(response.userList.get(0).account));
			mTvDepartment.setText(response.userList.get(0).dpName);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mTvUserName = (TextView) mView.findViewById(R.id.user_name);
		mTvBalance = (TextView) mView.findViewById(R.id.user_balance);
		mTvDepartment = (TextView) mView.findViewById(R.id.user_department);
		mTvCall = (TextView) mView.findViewById(R.id.user_call);
		mTvCall.setOnClickListener(this);

		mView.findViewById(R.id.titleView).setOnClickListener(this);
		mView.findViewById(R.id.user_balanceView).setOnClickListener(this);
		mView.findViewById(R.id.user_feedback).setOnClickListener(this);
		mView.findViewById(R.id.user_more).setOnClickListener(this);
		mView.findViewById(R.id.user_address).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();

		switch (v.getId()) {
		case R.id.titleView:
			bundle.putString("extra_user", mTvUserName.getText().toString());
			openActivity(UserActivity.class, bundle);
			break;
		case R.id.user_balanceView:
			// substring(1) drops the "￥" prefix that setState adds, so "￥12.50" is passed on as
			// "12.50".
			bundle.putString("extra_balance", mTvBalance.getText().toString().substring(1));
			openActivity(BalanceActivity.class, bundle);
			break;
		case R.id.user_address:
			openActivity(AddressActivity.class);
			break;
		case R.id.user_feedback:
			openActivity(FeedBackActivity.class);
			break;
		case R.id.user_more:
			openActivity(MoreActivity.class);
			break;
		case R.id.user_call:
			call(mPhoneNum);
			break;
		}
	}

	/**
	 *打开拨号界面
	 *@param phone--phone为具体的电话号码
	 */
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);

		// resolveActivity returns null when no installed app handles ACTION_DIAL, so the intent is
		// started only when a dialer exists and ActivityNotFoundException cannot occur.
		if (intent.resolveActivity(getActivity().getPackageManager()) != null)
			startActivity(intent);
		else
			Log.d("TAG", "tel client not available.");
	}

}
