package com.branofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.branofen.app.bean.OrderResult;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the order and transfer tests: a user's own requests for the set-up that is not the
 * job under test, tab pages, list rows and detail screens.
 */
public abstract class OrdersTestBase extends AppTestBase {

	/** The logged-in user's order ids, newest first. */
	protected static List<String> orderIds() {
		OrderResult r = call(l -> OrderRequest.getOrderList(RuntimeEnvironment.getApplication(), 1, 100, l));
		List<String> ids = new ArrayList<>();
		r.orderList.forEach(o -> ids.add(o.orderID));
		return ids;
	}

	/** Offers portions of an order to others ("menuId-count,…"), as the transfer screen does. */
	protected static void offer(String orderId, String list) {
		call(l -> OrderRequest.zhuanCan(RuntimeEnvironment.getApplication(), orderId, "临时有事", list, l));
	}

	protected static String token() {
		return SPUtils.getInstance().readToken();
	}

	/** Runs the requests as another user (whose session token is given), then switches back. */
	protected static void as(String token, Runnable r) {
		String mine = token();
		SPUtils.getInstance().saveToken(token);
		try {
			r.run();
		} finally {
			SPUtils.getInstance().saveToken(mine);
		}
	}

	/** The pull-to-refresh list of the page a tab shows now. */
	protected static PullToRefreshListView ptr(Fragment tab, int pagerId) {
		android.support.v4.view.ViewPager pager = tab.getView().findViewById(pagerId);
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		return page.getView().findViewById(R.id.ptrView);
	}

	/** Waits until the list has finished loading and holds n rows. */
	protected static ListView rows(PullToRefreshListView ptr, int n) {
		ListView list = ptr.getRefreshableView();
		waitFor(() -> !ptr.isRefreshing() && list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** The view of a list row, bound by the list's adapter as the list would. */
	protected static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	/** The laid-out view of a list row, as the user sees it. */
	protected static View shown(ListView list, int pos) {
		waitFor(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/** The count a row's stepper shows (0 when hidden). */
	protected static String count(View row) {
		TextView tv = row.findViewById(R.id.count_tv);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "0";
	}

	protected static String dialogText(Dialog d) {
		return text(d.getWindow().getDecorView(), R.id.customDl_title) + "/"
				+ text(d.getWindow().getDecorView(), R.id.customDl_msg);
	}

	/** The page list of the transfer cart (TabCar page 1). */
	protected static PullToRefreshListView transferCart(MainActivity main) {
		Fragment car = tab(main, MainActivity.TAB_CAR);
		tap(main.findViewById(R.id.car_zhuancan));
		return ptr(car, R.id.car_pager);
	}

	/** Pulls the list down from its top and waits for the reload. */
	protected static ListView pullDown(PullToRefreshListView ptr) {
		pull(ptr, 20, 20 + 80 * ptr.getResources().getDisplayMetrics().density);
		waitFor(() -> !ptr.isRefreshing());
		return ptr.getRefreshableView();
	}

	/** The title of an activity's title bar. */
	protected static String title(Activity a) {
		return text(a, R.id.title_tv);
	}

	/** A detail screen's status steps, "a*,b": the highlighted one starred. */
	protected static String steps(Activity a) {
		ViewGroup steps = a.findViewById(R.id.orderDetail_stateVeiw);
		int theme = a.getResources().getColor(R.color.global_theme);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < steps.getChildCount(); i++) {
			TextView tv = steps.getChildAt(i).findViewById(R.id.state_tv);
			sb.append(i > 0 ? "," : "").append(tv.getText()).append(tv.getCurrentTextColor() == theme ? "*" : "");
		}
		return sb.toString();
	}

	/** Waits until the screen asks for the next one, then starts it. */
	protected static <A extends Activity> A opened(Activity from, Class<A> expected) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from, expected);
	}

	/** The rows of a list as "text|text|text" per row, from the given ids. */
	protected static String lines(ListView list, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			for (int j = 0; j < ids.length; j++) {
				sb.append(j > 0 ? "|" : i > 0 ? "\n" : "").append(text(row, ids[j]));
			}
		}
		return sb.toString();
	}
}
