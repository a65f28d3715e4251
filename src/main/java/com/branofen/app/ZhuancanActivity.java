/*
 * Lets the user pick dishes from one order and either submit them with a chosen reason (zhuancan
 * mode) or cancel them (cancel mode). EXTRA_ZHUANCAN chooses the mode and EXTRA_ORDERID the order.
 * onCreate wires the views, reads the extras, then requests the order's menu; the response fills
 * mMenuList, which every selection, price and submit method reads. Each tap updates isCheck and
 * checkCount on the items, then the adapter and total price are refreshed. Submitting builds an
 * item list from checkCount and runs a server pre-check; only if that succeeds does it send the
 * real request, after which a success dialog leads to MainActivity.
 */
package com.branofen.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.adapter.ZhuancanOrderMenuAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.OrderMenuInfo;
import com.branofen.app.bean.ValidMenuResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.interf.CustomDialogListener;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.utils.ToastUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.EmptyLayout;
import com.branofen.app.widget.ListView4ScrollView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ZhuancanActivity extends BaseLoadActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	public static final String EXTRA_ZHUANCAN = "extra_zhuancan";
	public static final String EXTRA_ORDERID = "extra_orderid";

	private ZhuancanOrderMenuAdapter mMenuAdapter;
	private ArrayList<OrderMenuInfo> mMenuList;
	private CheckBox mCheckAll;
	private TextView mTvPrice, mTvCheckAll;
	/**
	 * Order ID from the extras, sent with every request; it stays null when there were no extras.
	 */
	private String mOrderID;
	private EditText mEditRemark;
	private RadioGroup mRadioGroup;
	/**
	 * True while the third reason is chosen, so the remark comes from the text field instead of a
	 * radio button's label.
	 */
	private boolean isOther;
	/**
	 * Defaults to false, so a missing extra puts the screen in cancel mode.
	 */
	private boolean isZhuancan;
	private View mViewReason;
	private Button mBtn;

	@Override
	protected int getContentViewID() {

		return R.layout.activity_zhuancan;
	}

	@Override
	protected String getTitleName() {
		return getString(R.string.title_zhuancan);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
		getData();
	}

	private void initData() {
		Bundle bundle = getBundle();
		if (bundle != null) {
			mOrderID = bundle.getString(EXTRA_ORDERID);
			isZhuancan = bundle.getBoolean(EXTRA_ZHUANCAN, false);
		}
		// Cancel mode hides the reason section and relabels the button, the check-all text and the
		// title; the layout's own texts serve zhuancan mode.
		if (!isZhuancan) {
			mViewReason.setVisibility(View.GONE);
			mBtn.setText("确认退餐");
			mTvCheckAll.setText("全部退餐");
			setTitle(getString(R.string.title_tuican));
		}

	}

	private void initUI() {
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
		mCheckAll = (CheckBox) findViewById(R.id.zhuancan_checkAll);
		mTvPrice = (TextView) findViewById(R.id.zhuancan_price);
		mTvCheckAll = (TextView) findViewById(R.id.zhuancan_checkAllTv);
		mEditRemark = (EditText) findViewById(R.id.zhuancan_remark);
		mRadioGroup = (RadioGroup) findViewById(R.id.zhuancan_radioGroup);
		mViewReason = findViewById(R.id.zhuancai_reasonView);
		mBtn = (Button) findViewById(R.id.zhuancan_btn);

		mRadioGroup.setOnCheckedChangeListener(this);
		findViewById(R.id.zhuancan_checkAllView).setOnClickListener(this);
		mBtn.setOnClickListener(this);
	}

	@Override
	protected void getData() {
		OrderRequest.getValidMenu(this, mOrderID,
				new VolleyListener<ValidMenuResult>() {

					@Override
					public void onResponse(ValidMenuResult response) {
						setState(response);
						setSuccess();
					}

					@Override
					public void onErrorResponse(VolleyError volleyError,
							BaseResult baseResult) {
						setError(true, baseResult);
					}
				});
	}

	/**
	 * Stores the server's menu items in mMenuList and binds them to the list with this activity as
	 * tap handler. The selection methods index mMenuList by the tapped position.
	 */
	protected void setState(ValidMenuResult response) {
		mMenuList = response.menuList;
		ListView4ScrollView listView = (ListView4ScrollView) findViewById(R.id.zhuancan_list);
		mMenuAdapter = new ZhuancanOrderMenuAdapter(this, mMenuList);
		listView.setAdapter(mMenuAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrderMenuInfo info = mMenuList.get(position);
		// Checking selects the item's whole quantity (checkCount = qty) and unchecking sets it to
		// 0, so a partial quantity is never set here. Checking may complete the set, so the
		// check-all box is recomputed; unchecking always clears it.
		info.isCheck = !info.isCheck;
		if (!info.isCheck) {
			info.checkCount = 0;
			mCheckAll.setChecked(false);
		} else {
			info.checkCount = info.qty;
			setAllCheck();
		}
		mMenuAdapter.notifyDataSetChanged();
		setPrice();
	}

	public void setAllCheck() {
		if (isAllCheck()) {
			mCheckAll.setChecked(true);
		} else {
			mCheckAll.setChecked(false);
		}
	}

	/**
	 * Sets only the check-all box, leaving the items alone, unlike setCheck.
	 */
	public void setCheckBoxState(boolean isCheck) {
		mCheckAll.setChecked(isCheck);
	}

	/**
	 * Returns true for an empty list too, since no item fails the test.
	 */
	private boolean isAllCheck() {
		for (int i = 0; i < mMenuList.size(); i++) {
			if (!mMenuList.get(i).isCheck) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhuancan_checkAllView:
			// The row flips the box itself, then setCheck copies the new state to every item.
			mCheckAll.setChecked(!mCheckAll.isChecked());
			setCheck();
			break;
		case R.id.zhuancan_btn:
			if (isZhuancan) {
				validZhuancan();
			} else {
				validCancel();
			}
			break;

		}
	}

	/**
	 * Pre-check, then cancel. The waiting dialog stays up across both requests and is hidden by
	 * whichever callback ends the chain. orderList is captured before the requests, so taps made
	 * while they run do not change what is sent.
	 */
	private void validCancel() {
		final String orderList = getOrderList();
		if (StringUtils.isEmptyString(orderList)) {
			ToastUtils.showToast("请选择要退餐的菜品");
		} else {
			showWaitingDialog();

			OrderRequest.canCancel(this, mOrderID,
					new VolleyListener<Object>() {

						@Override
						public void onResponse(Object result) {
							cancel(orderList);
						}

						@Override
						public void onErrorResponse(VolleyError volleyError,
								BaseResult baseResult) {
							hideWaitingDialog();
						}
					});

		}
	}

	/**
	 * Same chain as validCancel, but the final request also carries a remark.
	 */
	private void validZhuancan() {
		final String orderList = getOrderList();
		if (StringUtils.isEmptyString(orderList)) {
			ToastUtils.showToast("请选择要转餐的菜品");
		} else {
			showWaitingDialog();

			OrderRequest.canZhuanCan(this, mOrderID,
					new VolleyListener<Object>() {

						@Override
						public void onResponse(Object result) {
							zhuanCan(orderList);
						}

						@Override
						public void onErrorResponse(VolleyError volleyError,
								BaseResult baseResult) {
							hideWaitingDialog();
						}
					});

		}
	}

	private void cancel(String orderList) {
		OrderRequest.cancelOrder(this, mOrderID, orderList,
				new VolleyListener<Object>() {

					@Override
					public void onResponse(Object result) {
						hideWaitingDialog();
						showSuccessDialog();
						((YYApplication) getApplication()).setRefreshUser(true);
						((YYApplication) getApplication())
								.setRefreshOrder(true);
					}

					@Override
					public void onErrorResponse(VolleyError volleyError,
							BaseResult baseResult) {
						hideWaitingDialog();

					}
				});
	}

	private void zhuanCan(String orderList) {
		String remark;
		// A remark typed in the text field is used only with the third reason; otherwise the
		// checked radio button's label is sent.
		if (isOther) {
			remark = mEditRemark.getText().toString();
		} else {
			RadioButton radio = (RadioButton) findViewById(mRadioGroup
					.getCheckedRadioButtonId());
			remark = radio.getText().toString();
		}

		OrderRequest.zhuanCan(this, mOrderID, remark, orderList,
				new VolleyListener<Object>() {

					@Override
					public void onResponse(Object response) {
						((YYApplication) getApplication()).setRefreshUser(true);
						((YYApplication) getApplication())
								.setRefreshOrder(true);

						hideWaitingDialog();
						showSuccessDialog();

					}

					@Override
					public void onErrorResponse(VolleyError volleyError,
							BaseResult baseResult) {
						hideWaitingDialog();

					}
				});
	}

	protected void showSuccessDialog() {
		// The message depends on the mode; dismissing the dialog opens MainActivity.
		new CustomDialog.Builder(this)
				.setTitle("操作成功!")
				.setMessage(
						isZhuancan ? "转让的菜品被领取后，退换的金额将返还到您账户中!" : "退餐成功！")
				.setOnCustomDialogListener(new CustomDialogListener() {

					@Override
					public void onDismiss() {
						super.onDismiss();
						openActivity(MainActivity.class);
					}

				}).show();
	}

	/**
	 * Example: menuId 12 with checkCount 2 and menuId 15 with checkCount 1 give "12-2,15-1". Items
	 * with checkCount 0 are skipped, and null is returned when none remain, which the validate
	 * methods treat as empty.
	 */
	private String getOrderList() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mMenuList.size(); i++) {
			OrderMenuInfo info = mMenuList.get(i);
			if (info.checkCount > 0) {
				sb.append(info.menuId + "-" + info.checkCount + ",");
			}

		}
		if (sb.length() == 0)
			return null;
		// Drops the trailing comma left after the last appended item.
		if (sb.charAt(sb.length() - 1) == ',') {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	public void setPrice() {
		// Sums price times checkCount in BigDecimal so the money total has no floating-point
		// rounding; for example 12.50 × 2 plus 8.00 × 1 gives 33.00, which PriceUtils then
		// formats.
		BigDecimal price = BigDecimal.ZERO;
		for (int i = 0; i < mMenuList.size(); i++) {
			OrderMenuInfo info = mMenuList.get(i);
			price = price.add(info.price.multiply(new BigDecimal(
					info.checkCount)));
		}
		mTvPrice.setText("￥" + PriceUtils.getPriceString(price));
	}

	/**
	 * Applies the check-all box to every item: checked selects each item's full qty, unchecked
	 * sets each count to 0. The list and price are refreshed afterwards.
	 */
	private void setCheck() {
		for (int i = 0; i < mMenuList.size(); i++) {
			mMenuList.get(i).isCheck = mCheckAll.isChecked();
			mMenuList.get(i).checkCount = mCheckAll.isChecked() ? mMenuList
					.get(i).qty : 0;
		}
		mMenuAdapter.notifyDataSetChanged();
		setPrice();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reasons 1 and 2 hide the text field so their radio label becomes the remark; reason 3
		// shows the field and uses its text.
		switch (checkedId) {
		case R.id.zhuancan_reason1:
			isOther = false;
			mEditRemark.setVisibility(View.GONE);

			break;
		case R.id.zhuancan_reason2:
			isOther = false;
			mEditRemark.setVisibility(View.GONE);
			break;
		case R.id.zhuancan_reason3:
			isOther = true;
			mEditRemark.setVisibility(View.VISIBLE);
			break;

		}
	}

}
