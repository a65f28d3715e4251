package com.branofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the menu and cart screens: list rows as shown on screen, the sort popup. */
public abstract class ShopTestBase extends AppTestBase {

	/** Rows of the list's own data (headers and footers left out). */
	protected static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls data row i into view and returns its view on screen. */
	protected static View row(ListView list, int i) {
		int pos = list.getHeaderViewsCount() + i;
		list.setSelection(pos);
		idle(50);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** Taps tab i of the home sort bar (the in-list one) and returns the popup that opens. */
	protected static ListView openSort(MainActivity main, int i) {
		ViewGroup bar = main.findViewById(R.id.home_radioGroupOverLayout);
		if (bar.getVisibility() != View.VISIBLE) {
			bar = (ViewGroup) main.findViewById(R.id.empty_goods).getParent();
		}
		tap(((ViewGroup) bar.getChildAt(0)).getChildAt(i));
		idle(600);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop.isShowing() ? (ListView) pop.getContentView().findViewById(R.id.popSort_listView) : null;
	}

	/** Picks item i of the sort popup and waits until the menu shows the expected rows. */
	protected static void choose(MainActivity main, ListView pop, int i, int expectedRows) {
		pop.performItemClick(null, i, i);
		PullToRefreshListView ptr = main.findViewById(R.id.home_ptrView);
		idle(100);
		waitFor(() -> !ptr.isRefreshing() && rows(ptr.getRefreshableView()) == expectedRows);
	}
}
