/*
 * Shows one dish's detail page and lets the user change its quantity in a cart. initData picks the
 * source of the menu id: an intent extra when opened from a banner, otherwise the MenuInfo held by
 * the special-meal or the regular cart manager, chosen by the zhuancan flag. getData requests the
 * detail for that id. setState then fills the image, name, prices, stock and quantity stepper from
 * the first returned item and loads the rich description into a WebView. Quantity changes go to
 * the same cart manager and set TabHome.RESULT_DETAIL as the result for the caller.
 */
package com.branofen.app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.base.BaseLoadActivity;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuDetail;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.fragment.TabHome;
import com.branofen.app.manager.CarManager;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.request.MenuRequest;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StockUtils;
import com.branofen.app.utils.StringUtils;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.CountLayout;
import com.branofen.app.widget.EmptyLayout;

/**
 * 
 * ClassName: MenuDetailActivity<br/>
 * Function: 菜品详情 <br/>
 */
public class MenuDetailActivity extends BaseLoadActivity implements
		View.OnClickListener
{
	public static final String EXTRA_BANNER = "extra_banner";
	public static final String EXTRA_ZHUANCAN = "extra_zhuancan";
	public static final String EXTRA_ISCAR = "extra_iscar";
	public static final String EXTRA_MENUID = "extra_menuid";
	
	/**
	 * Flags read from the launch bundle; each defaults to false when the bundle or the key is
	 * absent.
	 */
	private boolean isFromBanner;
	private boolean isZhuancan;
	private boolean isCar;
	
	private String mMenuID;
	
	/**
	 * Cart item this page was opened for; it is filled only when the page was not opened from a
	 * banner, and setState reads its quantities back.
	 */
	private MenuInfo mMenuInfo;
	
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
			isFromBanner = bundle.getBoolean(EXTRA_BANNER, false);
			isZhuancan = bundle.getBoolean(EXTRA_ZHUANCAN, false);
			isCar = bundle.getBoolean(EXTRA_ISCAR, false);
			if( isFromBanner )
			{
				mMenuID = bundle.getString(EXTRA_MENUID);
			}
		}
		if( !isFromBanner )
		{
			// When not opened from a banner, the id comes from the selected item of the cart
			// manager that matches isZhuancan.
			mMenuInfo = isZhuancan ? ZhuancanCarManager.getInstance().getMenuInfo() : CarManager.getInstance().getMenuInfo();
			if( mMenuInfo != null )
			{
				mMenuID = mMenuInfo.menuId;
			}
		}
		getData();
	}

	@Override
	protected void getData()
	{
		MenuRequest.getMenuDetail(this, mMenuID, new VolleyListener<MenuResult>() {
			
			@Override
			public void onResponse(MenuResult response)
			{
				hideWaitingDialog();
				// Only the first menu entry is shown; a null or empty list switches the page to
				// its empty state.
				if( response.menuList != null && response.menuList.size() > 0 )
				{
					setState(response.menuList.get(0));
					setSuccess();
				}
				else
				{
					setEmpty();
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error, BaseResult baseResult)
			{
				hideWaitingDialog();
				setError(true, baseResult);
			}
		});
	}
	
	/**
	 * 
	 * setState:(设置UI内容). <br/>
	 * @param response 数据
	 */

	protected void setState(MenuDetail response)
	{
		//菜品图片
		ImageLoadUtils.getInstance().imageLoad(this, response.linkUrl, (ImageView) findViewById(R.id.detail_img));
		//标题
		((TextView) findViewById(R.id.detail_title)).setText(response.name);
		//价格
		((TextView) findViewById(R.id.detail_price)).setText("￥" + PriceUtils.getPriceString(response.price));
		//原价
		final TextView tvNormalPrice = (TextView) findViewById(R.id.detail_normalPrice);
		// The original price is shown with strike-through only when the response carries one;
		// otherwise the view keeps the visibility the layout gives it.
		if( !StringUtils.isEmptyString(response.NormalPrice) )
		{
			tvNormalPrice.setVisibility(View.VISIBLE);
			tvNormalPrice.setText("￥" + PriceUtils.getPriceString(response.NormalPrice));
			//划除
			tvNormalPrice.getPaint().setStrikeThruText(true);
		}
		//加减
		final CountLayout countView = (CountLayout) findViewById(R.id.detail_count);
		
		if( isFromBanner )
		{
			// The banner path has no cart item, so the requested id is copied onto the response,
			// which is then registered as CarManager's current item.
			response.menuId = mMenuID;
			CarManager.getInstance().setMenuInfo(response);
		}
		// Special-meal quantities come from the cart item, not the response. When not opened from
		// the cart, qty is the remaining portions and caps the stepper, and orderQty is the
		// starting count. When opened from the cart, qty is the starting count.
		if( isZhuancan )
		{
			if( !isCar )
			{
				((TextView) findViewById(R.id.detail_ShengY)).setText("剩余" + mMenuInfo.qty + "份");
				countView.setMaxCount(mMenuInfo.qty);
				countView.setCurrentCount(mMenuInfo.orderQty);
			}
			else
			{
				countView.setCurrentCount(mMenuInfo.qty);
			}
		}
		else
		{
			StockUtils.setStock(response, (TextView) findViewById(R.id.detail_ShengY), countView);
			if( !isFromBanner )
			{
				// The stepper starts at qty when it is non-zero, else at orderQty; for example,
				// qty 0 with orderQty 2 gives 2, and qty 3 gives 3.
				countView.setCurrentCount(mMenuInfo.qty == 0 ? mMenuInfo.orderQty : mMenuInfo.qty);
			}
		
		}
		// Each change sets the result code again and passes the new count and the stepper view to
		// the cart manager that matches isZhuancan.
		countView.setOnCountChangeListener(new CountLayout.OnCountChangeListener() {
			
			@Override
			public void onCountChange(int count)
			{
				setResult(TabHome.RESULT_DETAIL);
				if( isZhuancan )
				{
					ZhuancanCarManager.getInstance().addCar(MenuDetailActivity.this, count, countView);
				}
				else
				{
					CarManager.getInstance().addCar(MenuDetailActivity.this, count, countView);
				}
			}
		});
		//详情
		initWeb(response);
	}
	
	/**
	 * 
	 * initWeb:(加载网页). <br/>
	 * @param response 数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWeb(MenuDetail response)
	{
		WebView webView = (WebView) findViewById(R.id.detail_details);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, so older devices keep the built-in
		// on-screen zoom buttons.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		{
			settings.setDisplayZoomControls(false);
		}
		// A wide viewport with overview mode scales the page to the screen width, and
		// single-column layout reflows text to fit.
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		// A remote url takes priority over inline HTML. The HTML string is loaded as UTF-8 with no
		// base URL, and when both are empty the WebView stays blank.
		if( !StringUtils.isEmptyString(response.url) )
		{
			webView.loadUrl(response.url);
		}
		else if( !StringUtils.isEmptyString(response.XML) )
		{
			webView.loadDataWithBaseURL(null, response.XML, "text/html", "utf-8", null);
		}
	}

	private void initUI()
	{
		mEmptyLy = (EmptyLayout) findViewById(R.id.empty);
		findViewById(R.id.detail_back).setOnClickListener(this);
	}

	@Override
	protected int getContentViewID() {

		return R.layout.activity_menu_detail;
	}
	
	@Override
	protected String getTitleName() {

		return null;
	}
	
	@Override
	public void onClick(View v)
	{
		switch( v.getId() )
		{
		case R.id.detail_back:
			//返回
			finish();
			break;
		default:
			break;
		}
	}
}
