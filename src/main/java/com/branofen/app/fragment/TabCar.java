/*
 * Hosts the cart as a two-page ViewPager with a tab RadioGroup, a shared check-all box, a price
 * line and, for page 0, a delivery-address choice. mPos records the current page and decides which
 * page's check-all flag and stored price the shared controls read and write. Tapping a tab moves
 * the pager and slides the indicator, and a page change re-selects the matching tab, so either
 * path keeps the two in step. Check-all, pay and activity results are passed to the fragment that
 * CarPagerAdapter.getItem returns for the current item, and the address picked in AddressActivity
 * is read back through getAddress and isSendAddress.
 */
package com.branofen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.branofen.app.AddressActivity;
import com.branofen.app.R;
import com.branofen.app.adapter.CarPagerAdapter;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.bean.AddressResult;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.ScreenUtils;
import com.branofen.app.utils.ToastUtils;

import java.math.BigDecimal;

public class TabCar extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

	private TextView mTvPrice;
	private RadioGroup mRadioGroup;
	private View mIndicator;
	private ViewPager mViewPager;
	private CarPagerAdapter mPagerAdapter;
	/**
	 * Current page index, 0 or 1, set in onPageSelected.
	 */
	private int mPos;
	private BigDecimal mPriceMenu=BigDecimal.ZERO;// 订餐的金额
	private BigDecimal mPriceZhuancan=BigDecimal.ZERO;// 转餐的金额
	/**
	 * Discount for page 0, equal to the normal price minus mPriceMenu; it is set only when
	 * setPrice receives a normalPrice while page 0 is current.
	 */
	private BigDecimal subPrice;
	private CheckBox mCheckAll;
	/**
	 * Check-all state is kept per page, so switching pages restores each page's own box state.
	 */
	private boolean isZhuancanAllCheck,isMenuAllCheck;
	
	private AddressResult.AddressInfo mAddress;
	private TextView mTvAddress;
	private RadioButton mRbSend;
	private RadioButton mRbSendNor;
	private View mLyAddress;
	private View mLyAddressParent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.tab_car, container, false);
			initUI();
		}
		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The box is only cleared, when the current page's flag is false; a true flag leaves the
		// box as it is.
		if (mPos == 0) {
			if(!isMenuAllCheck)
				mCheckAll.setChecked(false);
		} else if (mPos == 1) {
			if(!isZhuancanAllCheck)
				mCheckAll.setChecked(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both check-all flags are cleared together with detaching the cached view.
		isMenuAllCheck=false;
		isZhuancanAllCheck=false;
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	private void initUI() {
		mTvPrice = (TextView) mView.findViewById(R.id.car_price);
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.car_radioGroup);
		mIndicator = mView.findViewById(R.id.car_indicator);
		mViewPager = (ViewPager) mView.findViewById(R.id.car_pager);
		mPagerAdapter = new CarPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setOnPageChangeListener(this);
		mRadioGroup.setOnCheckedChangeListener(this);
		mView.findViewById(R.id.car_pay).setOnClickListener(this);
		mView.findViewById(R.id.car_checkAllView).setOnClickListener(this);
		mCheckAll = (CheckBox) mView.findViewById(R.id.car_checkAll);
		mLyAddress = mView.findViewById(R.id.ll_address);
		mLyAddressParent = mView.findViewById(R.id.ll_address_parent);
		mTvAddress = (TextView) mView.findViewById(R.id.tv_address);
		mTvAddress.setOnClickListener(this);
		mRbSend = (RadioButton) mView.findViewById(R.id.rb_sendAddress);
		// The address RadioGroup shares this listener with the tab group; onCheckedChanged tells
		// them apart by the checked id.
		mRbSendNor = (RadioButton) mView.findViewById(R.id.rb_sendAddress_nor);
		((RadioGroup) mView.findViewById(R.id.rg)).setOnCheckedChangeListener(this);
	}
	public AddressResult.AddressInfo getAddress(){
		return mAddress;
	}
	public boolean isSendAddress(){
		return mRbSend.isChecked();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_checkAllView:
			// The box is toggled and its state saved for the current page before the new value is
			// passed to that page's fragment.
			setCheck(!mCheckAll.isChecked());
			setCheckAll();
			break;
		case R.id.tv_address:
			final Bundle bundle=new Bundle();
			bundle.putBoolean("EXTRA_SELECT", true);
			openActivityForResult(AddressActivity.class,bundle);
			break;
		case R.id.car_pay:
			// On the ordering cart, paying with delivery selected is blocked until an address is chosen.
			if(mViewPager.getCurrentItem()==0&&mRbSend.isChecked()&&mAddress==null){
				ToastUtils.showToast("请选择送餐地址");
				break;
			}
			mPagerAdapter.getItem(mViewPager.getCurrentItem()).pay();
			break;
		default:
			break;
		}
	}

	private void setCheckAll() {
		mPagerAdapter.getItem(mViewPager.getCurrentItem()).setCheckAll(
				mCheckAll.isChecked());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		mPos = position;
		if (position == 0) {
			mCheckAll.setChecked(isMenuAllCheck);
			// For page 1, setPrice takes its else branch because mPos is already 1, so the
			// subPrice passed there is not used. Page 0 passes null and keeps the stored discount.
			setPrice(mPriceMenu, null);
		} else {
			mCheckAll.setChecked(isZhuancanAllCheck);
			setPrice(mPriceZhuancan, subPrice);
		}
		// Page 1 selects the group's child at index 2, and page 0 the child at index 0.
		int pos=position==1?2:position;
		((RadioButton)mRadioGroup.getChildAt(pos)).setChecked(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		switch (checkId) {
		case R.id.car_dingcan:
			// The address row is shown only for page 0. The indicator slides from half the screen
			// width back to 0 over 300 ms, and the other way for page 1.
			mLyAddressParent.setVisibility(View.VISIBLE);
			mViewPager.setCurrentItem(0);
			ObjectAnimator
					.ofFloat(mIndicator, "translationX",
							new float[] {
									ScreenUtils.getScreenWidth(getActivity())
											/ 2, 0 }).setDuration(300).start();
			break;
		case R.id.car_zhuancan:
			mLyAddressParent.setVisibility(View.GONE);
			mViewPager.setCurrentItem(1);
			ObjectAnimator
					.ofFloat(mIndicator, "translationX",
							new float[] {
									0,
									ScreenUtils.getScreenWidth(getActivity())
											/ 2 }).setDuration(300).start();
			break;
		case R.id.rb_sendAddress_nor:
			mLyAddress.setVisibility(View.GONE);
			break;
		case R.id.rb_sendAddress:
			mLyAddress.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the total for the current page and updates the label. On page 0, price 25 with
	 * normalPrice 30 gives subPrice 5, so the label gets a discount suffix. On page 1 normalPrice
	 * is ignored.
	 */
	public void setPrice(BigDecimal price, BigDecimal normalPrice) {
		if (mPos == 0) {
			mPriceMenu = price;
			if(normalPrice!=null)
				subPrice= normalPrice.subtract(mPriceMenu);
		} else {
			mPriceZhuancan = price;
		}
		setPriceText(price);
	}
	private void setPriceText(BigDecimal price){
		String priceStr ="￥"+PriceUtils.getPriceString(price);
		// The discount suffix is added only on page 0 with a positive subPrice; a zero or negative
		// discount shows the plain total.
		if(mPos==0&&subPrice!=null&&subPrice.compareTo(BigDecimal.ZERO)>0){
			priceStr+="("+"优惠金额:"+"￥"+PriceUtils.getPriceString(subPrice)+")";
		}
		mTvPrice.setText(priceStr);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_ADDRESS carries a picked address. Any other result makes the current page redraw
		// its data.
		if(resultCode==AddressActivity.RESULT_ADDRESS){
			if(data!=null){
				mAddress=(AddressResult.AddressInfo) data.getSerializableExtra("EXTRA_ADDRESS");
				// The address text changes only when the extra actually holds an address;
				// otherwise the previous text stays.
				if(mAddress!=null)
					mTvAddress.setText(mAddress.address);
			}
		}else
			mPagerAdapter.getItem(mViewPager.getCurrentItem()).notifyData();
	}

	/**
	 * Records the check-all state for the current page only and mirrors it in the shared box.
	 */
	public void setCheck(boolean isCheck) {
		if(mPos==0){
			isMenuAllCheck=isCheck;
		}else{
			isZhuancanAllCheck=isCheck;
		}
		mCheckAll.setChecked(isCheck);
	}
}
