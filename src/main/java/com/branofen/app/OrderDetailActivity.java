/*
 * Shows one order's details, fetched from the server by the order ID passed in the launching
 * intent. onCreate binds the views and then requests the detail; the response fills the header
 * fields, the menu list, the action buttons and a two-step status strip, with the order kept in
 * shared fields. The cancel and transfer buttons each call a check request for the same order ID
 * and, on success, open ZhuancanActivity with a flag telling which action was chosen.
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
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.OrderDetailResult;
import com.branofen.app.bean.OrderInfo;
import com.branofen.app.bean.OrderMenuInfo;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;
import com.branofen.app.widget.ListView4ScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class OrderDetailActivity extends BaseLoadActivity implements
		View.OnClickListener {

	public static final String EXTRA_ORDERID = "extra_orderid";

	private ListView4ScrollView mMenuListView;

	private TextView mTvTotal, mTvOrderID, mTvDate, mTvAddress;

	private LinearLayout mStateView;

	private Button mBtnCancel, mBtnZhuancan;
	
	private View mLyAddress;

	/**
	 * mStatus is copied from the loaded order and read by setOrderState to pick the focused step.
	 */
	private String mOrderID, mStatus;

	private OrderInfo mOrderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	/**
	 * Extras may be absent, so mOrderID can stay null and is still sent to getData.
	 */
	private void initData() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mOrderID = extras.getString(EXTRA_ORDERID);
		}
		getData();
	}

	@Override
	protected void getData() {
		// A success builds the screen before setSuccess switches the base class's load state; a
		// failure goes to setError with the server's result.
		OrderRequest.getOrderDetail(this, mOrderID,
				new VolleyListener<OrderDetailResult>() {

					@Override
					public void onResponse(OrderDetailResult response) {
						setState(response);
						setSuccess();
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						setError(true, baseResult);
					}
				});
	}

	/**
	 * Only the first entry of detailList is shown. When the list is empty, the header fields are
	 * left untouched, but the menu adapter and status strip are still built.
	 */
	protected void setState(OrderDetailResult response) {

		ArrayList<OrderInfo> detailList = response.detailList;
		if (detailList != null && detailList.size() > 0) {
			mOrderInfo = detailList.get(0);
			mTvOrderID.setText(mOrderInfo.orderID);
			mTvDate.setText(TimeUtils.getTime(new Date(mOrderInfo.date),
					"yyyy-MM-dd"));
			mTvTotal.setText("￥"
					+ PriceUtils.getPriceString(mOrderInfo.amount));
			if(response.menuList!=null){
				// Sum of normal prices minus the paid amount is shown as the discount
				BigDecimal total=BigDecimal.ZERO;
				for(int i=0;i<response.menuList.size();i++){
					OrderMenuInfo menuInfo=response.menuList.get(i);
					// A line item without a NormalPrice uses its sale price, so it adds nothing to
					// the discount.
					if(StringUtils.isEmptyString(menuInfo.NormalPrice)){
						total=total.add(menuInfo.price.multiply(new BigDecimal(menuInfo.qty)));
					}else{
						total=total.add(new BigDecimal(menuInfo.NormalPrice).multiply(new BigDecimal(menuInfo.qty)));
					}
				}
				// Example: NormalPrice "20" with qty 2 plus price 15 with qty 1 gives total 55;
				// with amount 50, the discount is 5, appended in parentheses to the total label.
				BigDecimal discount = total.subtract(new BigDecimal(mOrderInfo.amount));
				// A zero or negative difference keeps the plain amount set above.
				if(discount.compareTo(BigDecimal.ZERO)>0){
					mTvTotal.setText("￥"
							+ PriceUtils.getPriceString(mOrderInfo.amount)+"(已优惠:￥"+PriceUtils.getPriceString(discount)+")");
				}
			}

			mStatus = mOrderInfo.status;
			// Either permission flag reveals the shared button bar as well as its own button; with
			// neither flag, both stay as the layout sets them.
			if ("1".equals(mOrderInfo.canChange)) {
				mBtnZhuancan.setVisibility(View.VISIBLE);
				this.findViewById(R.id.orderDetail_btnView).setVisibility(
						View.VISIBLE);
			}

			if ("1".equals(mOrderInfo.CanReturn)) {
				mBtnCancel.setVisibility(View.VISIBLE);
				this.findViewById(R.id.orderDetail_btnView).setVisibility(
						View.VISIBLE);
			}
			
			// The address row appears only when the order's delivery field equals the "配送"
			// literal.
			if(StringUtils.isEqualsString(mOrderInfo.IsNeedSend, "配送")){
				mLyAddress.setVisibility(View.VISIBLE);
				mTvAddress.setText(mOrderInfo.Address);
			}
		}
		mMenuListView.setAdapter(new OrderMenuAdapter(this, response.menuList));

		setOrderState();
	}

	/**
	 * Clearing first keeps repeated loads from stacking extra steps.
	 */
	private void setOrderState() {
		mStateView.removeAllViews();
		// When the status is "已下单", the second step is a fixed "消费成功" shown unfocused; otherwise
		// the real status is the focused second step.
		if (StringUtils.isEqualsString(mStatus, "已下单")) {
			addState("已下单", 0, true);
			addState("消费成功", 1, false);
		} else {
			addState("预定成功", 0, false);
			addState(mStatus, 1, true);
		}
	}

	/**
	 * A type of 0 marks the first step and a type of 1 marks the last, hiding the outer divider on
	 * that side; focus sets the theme colour and the focused dot.
	 */
	private void addState(String state, int type, boolean focus) {
		View view = getLayoutInflater().inflate(R.layout.view_order_state, null);
		TextView stateTV = (TextView) view.findViewById(R.id.state_tv);
		ImageView img = (ImageView) view.findViewById(R.id.state_focus);
		stateTV.setText(state);
		if (focus) {
			stateTV.setTextColor(getResources().getColor(R.color.global_theme));
			img.setImageResource(R.drawable.point_focus);
		}

		if (type == 0) {
			view.findViewById(R.id.state_divL).setVisibility(View.INVISIBLE);
		}
		if (type == 1) {
			view.findViewById(R.id.state_divR).setVisibility(View.INVISIBLE);
		}

		mStateView.addView(view);

		// The params are read after addView, because the view was inflated with no parent and only
		// gets LinearLayout params when it is added; zero width with weight 1 splits the strip
		// evenly.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.width = 0;
		layoutParams.weight = 1f;
		view.setLayoutParams(layoutParams);
	}

	private void initUI() {
		mMenuListView = (ListView4ScrollView) findViewById(R.id.orderDetail_listView);
		mTvTotal = (TextView) findViewById(R.id.orderDetail_totalPrice);
		mStateView = (LinearLayout) findViewById(R.id.orderDetail_stateVeiw);
		mTvOrderID = (TextView) findViewById(R.id.orderDetail_orderID);
		mTvDate = (TextView) findViewById(R.id.orderDetail_date);
		// mEmptyLy is a base-class field, and assigning it here lets the base class show loading
		// and error states.
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
		mBtnCancel = (Button) findViewById(R.id.orderDetail_cancel);
		mBtnZhuancan = (Button) findViewById(R.id.orderDetail_zhuancan);
		mLyAddress =  findViewById(R.id.ly_address);
		mTvAddress = (TextView) findViewById(R.id.orderDetail_address);
		
		mBtnCancel.setOnClickListener(this);
		mBtnZhuancan.setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_order_detail;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_order_detail);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderDetail_cancel:
			cancel();
			break;
		case R.id.orderDetail_zhuancan:
			zhuancan();
			break;
		default:
			break;
		}
	}

	/**
	 * The waiting dialog is hidden on both outcomes, and a failed check leaves the user on this
	 * screen.
	 */
	protected void zhuancan() {
		showWaitingDialog();
		OrderRequest.canZhuanCan(this, mOrderID,
				new VolleyListener<Object>() {

					@Override
					public void onResponse(Object result) {
						hideWaitingDialog();
						// The extra_zhuancan flag is true here and false in cancel, so
						// ZhuancanActivity can tell a transfer from a cancellation.
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_ORDERID, mOrderID);
						bundle.putBoolean("extra_zhuancan", true);
						openActivity(ZhuancanActivity.class, bundle);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						hideWaitingDialog();
					}

				});
	}

	/**
	 * Same flow as zhuancan, but the server check is canCancel.
	 */
	protected void cancel() {
		showWaitingDialog();
		OrderRequest.canCancel(this, mOrderID,
				new VolleyListener<Object>() {

					@Override
					public void onResponse(Object result) {
						hideWaitingDialog();
						Bundle bundle = new Bundle();
						bundle.putString(EXTRA_ORDERID, mOrderID);
						bundle.putBoolean("extra_zhuancan",
								false);
						openActivity(ZhuancanActivity.class, bundle);
					}

					@Override
					public void onErrorResponse(VolleyError error,
							BaseResult baseResult) {
						hideWaitingDialog();
					}

				});
	}

}
