/*
 * Shows one banner image and sends a tap to one of two screens: a web page when the banner has a
 * jump URL, otherwise a dish detail screen for its menu id. The banner arrives serialized in the
 * fragment arguments under EXTRA_BANNER.
 */
package com.branofen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branofen.app.MenuDetailActivity;
import com.branofen.app.R;
import com.branofen.app.WebActivity;
import com.branofen.app.base.BaseFragment;
import com.branofen.app.bean.BannerResult;
import com.branofen.app.utils.ImageLoadUtils;
import com.branofen.app.utils.StringUtils;

public class BannerFragment extends BaseFragment {

	public static final String EXTRA_BANNER = "extra_banner";

	private BannerResult.BannerInfo mBanner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_banner, container, false);
		// Arguments must hold a BannerInfo under EXTRA_BANNER; if there are no arguments,
		// getArguments() returns null and this line throws.
		mBanner = (BannerResult.BannerInfo) getArguments().getSerializable(EXTRA_BANNER);
		initUI();
		return mView;
	}

	private void initUI() {
		ImageView img = (ImageView) mView.findViewById(R.id.banner_img);
		// The bundled drawable is set first, then the image loader is given linkUrl to draw into
		// the same view.
		img.setImageResource(R.drawable.pic2);
		ImageLoadUtils.getInstance().imageLoad(getActivity(), mBanner.linkUrl,
				img);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				if (!StringUtils.isEmptyString(mBanner.jumpUrl)) {
					// web页面
					bundle.putString("extra_title", mBanner.title);
					bundle.putString("extra_url", mBanner.jumpUrl);
					openActivity(WebActivity.class, bundle);
				} else {
					// 菜品详情页
					bundle.putBoolean(EXTRA_BANNER, true);
					bundle.putString("extra_menuid",
							mBanner.menuId);
					openActivity(MenuDetailActivity.class, bundle);
				}
			}
		});
	}

}
