package com.branofen.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base tab/page fragment. Subclasses inflate into mView once and reuse it. Results of
 * openActivityForResult come back to this fragment's own onActivityResult.
 */
public class BaseFragment extends Fragment {
	protected View mView;

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void openActivity(Class<?> clazz, Bundle bundle) {
		startActivity(buildIntent(clazz, bundle));
	}

	public void openActivityForResult(Class<?> clazz) {
		openActivityForResult(clazz, null);
	}

	public void openActivityForResult(Class<?> clazz, Bundle bundle) {
		startActivityForResult(buildIntent(clazz, bundle), BaseActivity.CODE_REQUEST);
	}

	private Intent buildIntent(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(getActivity(), clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
