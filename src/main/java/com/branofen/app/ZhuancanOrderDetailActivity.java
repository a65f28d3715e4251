/*
 * Shows the detail of one order. onCreate looks up the views, reads the order id from the
 * launching intent and requests the detail. The reply fills the header fields, the menu list and a
 * two-step settlement strip. The first entry of the reply's detail list is kept in mOrderInfo, and
 * its settlement text is kept in mStatus, which setOrderState reads to pick the highlighted step.
 * Deletion works only after a detail has loaded. A successful cancel sets an application flag and
 * closes the screen.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.adapter.OrderMenuAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.ZhuancanOrderDetailResult;
import com.branofen.app.bean.ZhuancanOrderInfo;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;
import com.branofen.app.widget.ListView4ScrollView;

import java.util.ArrayList;

/**
 * 转餐订单详情
 *
 */
public class ZhuancanOrderDetailActivity extends BaseLoadActivity implements View.OnClickListener{

	/**
	 * Intent extra key for the order id. A missing extra leaves mOrderID null, and getData is
	 * still called with it.
	 */
	public static final String EXTRA_ORDERID = "extra_orderid";
	private String mOrderID;
	
	private ListView4ScrollView mMenuListView;
	
	private TextView mTvTotal,mTvOrderID,mTvDate;
	private TextView mTvReturnAmount,mTvTuikuanState,mTvChexiaoState,mTvReason;
	private LinearLayout mStateView;
	private Button mBtnDel;
	
	private ZhuancanOrderInfo mOrderInfo; // 订单信息
	private String mStatus; // 状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initUI must run before initData because the reply handler writes into the views that
		// initUI looks up.
		initUI();
		initData();
	}

	private void initData() {
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			mOrderID = extras.getString(EXTRA_ORDERID);
		}
		
		getData();
	}

	@Override
	protected void getData() {
		OrderRequest.getZhuancanOrderDetail(this, mOrderID, new VolleyListener<ZhuancanOrderDetailResult>() {
			
			@Override
			public void onResponse(ZhuancanOrderDetailResult response) {
				setState(response);
				setSuccess();
			}
			
			@Override
			public void onErrorResponse(VolleyError error,BaseResult baseResult) {
				// On failure nothing is filled and mOrderInfo stays null, which keeps the delete
				// button from doing anything.
				setError(true,baseResult);
			}
		});
	}
	
	protected void setState(ZhuancanOrderDetailResult response) {
		ArrayList<ZhuancanOrderInfo> detailList = response.detailList;
		// An empty or missing detail list skips the header but still sets the menu adapter and
		// rebuilds the state strip, where a null mStatus highlights no step.
		if(detailList != null && detailList.size() > 0){
			mOrderInfo = detailList.get(0);
			
			mTvOrderID.setText(mOrderInfo.changeID);
			mTvDate.setText(mOrderInfo.date);
			mTvTotal.setText("￥" + PriceUtils.getPriceString(mOrderInfo.orderAmount));

			mStatus = mOrderInfo.isSettle;
			
			// Only canDelete == 1 makes the delete button visible; any other value leaves the
			// visibility the layout gave it.
			if(mOrderInfo.canDelete == 1){
				mBtnDel.setVisibility(View.VISIBLE);
			}
			
			mTvReason.setText(mOrderInfo.reason);
			// When the type equals "接餐", the whole orderDetail_zhuancanView block is hidden, so
			// the return amount, refund and deleted fields are only filled for other types.
			if(StringUtils.isEqualsString(mOrderInfo.type, "接餐")){
				findViewById(R.id.orderDetail_zhuancanView).setVisibility(View.GONE);
			}else{
				mTvReturnAmount.setText("￥" + PriceUtils.getPriceString(mOrderInfo.returnAmount));
				mTvTuikuanState.setText(mOrderInfo.isRefund);
				mTvChexiaoState.setText(mOrderInfo.isDeleted);
			}
			
		}

		mMenuListView.setAdapter(new OrderMenuAdapter(this, response.menuList));
		
		setOrderState();
	}
	
	private void setOrderState() {
		// Clearing first lets setState run more than once without stacking duplicate steps.
		mStateView.removeAllViews();
		
		// A step is highlighted only when mStatus matches its text exactly; any other status
		// highlights neither step.
		addState("未结算", 0, StringUtils.isEqualsString(mStatus, "未结算"));
		addState("已结算", 1, StringUtils.isEqualsString(mStatus, "已结算"));
	}
	
	/**
	 * type marks the step's position: 0 hides the left divider and 1 hides the right one, so no
	 * divider shows outside the two steps.
	 */
	private void addState(String state,int type,boolean isFocus){
		View view = getLayoutInflater().inflate(R.layout.view_order_state, null);
		TextView tv = (TextView) view.findViewById(R.id.state_tv);
		ImageView focus = (ImageView) view.findViewById(R.id.state_focus);
		
		tv.setText(state);
		
		if(isFocus){
			tv.setTextColor(getResources().getColor(R.color.global_theme));
			focus.setImageResource(R.drawable.point_focus);
		}
		
		if(type == 0){
			view.findViewById(R.id.state_divL).setVisibility(View.INVISIBLE);
		}
		if(type == 1){
			view.findViewById(R.id.state_divR).setVisibility(View.INVISIBLE);
		}
		
		// The params are read after addView because the view was inflated with no parent and only
		// gets LinearLayout params once added. Width 0 with weight 1 splits the strip evenly
		// between the steps.
		mStateView.addView(view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		params.width = 0;
		params.weight = 1;
		view.setLayoutParams(params);
	}
	
	private void initUI() {
		mMenuListView = (ListView4ScrollView) findViewById(R.id.orderDetail_listView);
		mTvTotal = (TextView) findViewById(R.id.orderDetail_totalPrice);
		mStateView = (LinearLayout) findViewById(R.id.orderDetail_stateVeiw);
		mTvOrderID = (TextView) findViewById(R.id.orderDetail_orderID);
		mTvDate = (TextView) findViewById(R.id.orderDetail_date);
		mTvReturnAmount = (TextView) findViewById(R.id.orderDetail_returnAmount);
		mTvTuikuanState = (TextView) findViewById(R.id.orderDetail_tuikuanState);
		mTvChexiaoState = (TextView) findViewById(R.id.orderDetail_chexiaoState);
		mTvReason = (TextView) findViewById(R.id.orderDetail_reason);
		// mEmptyLy is a field inherited from the base activity.
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
		mBtnDel = (Button) findViewById(R.id.orderDetail_del);
		
		mBtnDel.setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_zhuancanorder_detail;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_order_detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderDetail_del:
			// Clicks before a successful load are ignored, because del needs mOrderInfo.changeID.
			if(mOrderInfo != null){
				showDelDialog();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 删除订单
	 */
	protected void showDelDialog() {
		new CustomDialog.Builder(this).setDialogType(CustomDialog.DIALOG_DOUBLEBTN).setTitle("提示").setMessage("确认取消转餐申请?").setOnCustomDialogListener(new CustomDialogListener() {
			@Override
			public void onSureClicked() {
				super.onSureClicked();
				// The cancel request starts only after the user confirms in the two-button dialog.
				del();
			}
		}).show();
	}
	
	protected void del(){
		// The waiting dialog is hidden on both the success path and the error path.
		showWaitingDialog();
		
		OrderRequest.cancelZhuancan(this, mOrderInfo.changeID, new VolleyListener<Object>() {
			
			@Override
			public void onResponse(Object response) {
				hideWaitingDialog();
				ToastUtils.showToast("转餐申请成功");
				
				((YYApplication)getApplicationContext()).setRefreshZhuancanOrder(true);
				// The flag lives on the application object, so it is still set after this activity
				// finishes.
				finish();
			}
			
			@Override
			public void onErrorResponse(VolleyError error,BaseResult baseResult) {
				hideWaitingDialog();
			}
		});
	}
}
