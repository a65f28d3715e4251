package com.branofen.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.bean.AddressResult;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.bean.OrderResult;
import com.branofen.app.bean.UserResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.manager.CarManager;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.request.CarRequest;
import com.branofen.app.request.OrderRequest;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Helpers for the order and transfer tests: a user's own requests for the set-up that is not the
 * job under test, tab and list access, pulls and the app's dialogs.
 */
public abstract class OrdersTestBase extends AppTestBase {

	/** A fresh app process: the cart managers hold nothing from an earlier test. */
	@Before
	public void freshManagers() {
		ZhuancanCarManager.getInstance().clearMenuId();
		ZhuancanCarManager.getInstance().setMenuInfo(null);
		ZhuancanCarManager.getInstance().setIsRefreshCar(false);
		CarManager.getInstance().setMenuInfo(null);
	}

	/** Sends one of the app's requests as the logged-in user and returns its answer. */
	@SuppressWarnings("unchecked")
	protected static <T> T call(Consumer<VolleyListener<T>> request) {
		Object[] box = new Object[2];
		request.accept(new VolleyListener<T>() {
			@Override
			public void onResponse(T response) {
				box[0] = response;
				box[1] = Boolean.TRUE;
			}

			@Override
			public void onErrorResponse(VolleyError error, BaseResult result) {
				box[1] = result == null ? "no answer " + error : result.reason;
			}
		});
		waitFor(() -> box[1] != null);
		if (box[1] != Boolean.TRUE) {
			throw new AssertionError("request refused: " + box[1]);
		}
		return (T) box[0];
	}

	/**
	 * Orders as the logged-in user through the cart and settles it: each item is
	 * "menuId*qty+days" (days from today); one order per canteen, meal and date.
	 */
	protected static void order(boolean delivery, String... items) {
		android.content.Context c = RuntimeEnvironment.getApplication();
		for (String item : items) {
			String[] f = item.split("[*+]");
			String date = LocalDate.now().plusDays(Integer.parseInt(f[2])).toString();
			call(l -> CarRequest.addCar(c, f[0], Integer.parseInt(f[1]), date, l));
		}
		MenuResult cart = call(l -> CarRequest.getCarList(c, 1, 100, 0, l));
		List<String> ids = new ArrayList<>();
		cart.menuList.forEach(m -> ids.add(m.ID));
		String address = delivery ? call((VolleyListener<AddressResult> l) -> UserRequest.getAddress(c, 1, 10, l))
				.getList().get(0).AddressId : "-1";
		call(l -> CarRequest.commit(c, String.join(",", ids), 0, delivery, address, l));
	}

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

	/**
	 * Logs in and waits until the next screen is asked for (login() itself may return before the
	 * answer); returns the session token.
	 */
	protected static String signIn(String user, String pwd) {
		Activity login = login(user, pwd);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return token();
	}

	/** As enterMain, waiting for the login answer first. */
	protected static MainActivity enter(String user, String pwd, int canteen) {
		Activity login = login(user, pwd);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MessActivity mess = next(login, MessActivity.class);
		ListView list = mess.findViewById(R.id.mess_listView);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, canteen, canteen);
		return next(mess, MainActivity.class);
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

	/** Switches MainActivity to a tab and returns its fragment. */
	protected static Fragment tab(MainActivity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(f);
		return f;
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

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Drags the list from y0 to y1 as a finger would (down, slow moves, a pause, up). */
	protected static void pull(PullToRefreshBase<?> ptr, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 5; i++) {
			t += 10;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 5, 0));
		}
		t += 250;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y1, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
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

	private static CustomDialog showing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomDialog && d.isShowing()) {
				return (CustomDialog) d;
			}
		}
		return null;
	}

	/** Waits for the app's dialog and returns it. */
	protected static CustomDialog dialog() {
		waitFor(() -> showing() != null);
		return showing();
	}

	protected static String dialogText(CustomDialog d) {
		return text(d.getWindow().getDecorView(), R.id.customDl_title) + "/"
				+ text(d.getWindow().getDecorView(), R.id.customDl_msg);
	}

	protected static void sure(CustomDialog d) {
		d.findViewById(R.id.customDl_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a view that may have no click listener of its own (radio buttons, check boxes). */
	protected static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page list of the transfer cart (TabCar page 1). */
	protected static PullToRefreshListView transferCart(MainActivity main) {
		Fragment car = tab(main, MainActivity.TAB_CAR);
		tap(main.findViewById(R.id.car_zhuancan));
		return ptr(car, R.id.car_pager);
	}

	/** The logged-in user's balance as the account request reports it. */
	protected static String balance() {
		UserResult r = call(l -> UserRequest.getUserInfo(RuntimeEnvironment.getApplication(), l));
		return r.userList.get(0).account;
	}

	/** Whether the list shows its "no more" footer. */
	protected static boolean noMore(PullToRefreshBase<?> ptr) {
		for (int i = 0; i < ptr.getChildCount(); i++) {
			View v = ptr.getChildAt(i);
			if (v instanceof TextView && "没有更多了".contentEquals(((TextView) v).getText())) {
				return v.getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}

	/** Scrolls the list to its end and pulls up; waits for the next page (n rows in all). */
	protected static ListView pullUp(PullToRefreshListView ptr, int n) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float y0 = ptr.getHeight() * 0.8f;
		pull(ptr, y0, y0 - 80 * ptr.getResources().getDisplayMetrics().density);
		return rows(ptr, n);
	}

	/** Pulls the list down from its top and waits for the reload. */
	protected static ListView pullDown(PullToRefreshListView ptr) {
		pull(ptr, 20, 20 + 80 * ptr.getResources().getDisplayMetrics().density);
		waitFor(() -> !ptr.isRefreshing());
		return ptr.getRefreshableView();
	}

	/** The title of an activity's title bar. */
	protected static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.title_tv);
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

	/** Waits until a loading screen has its data (its empty layout hidden). */
	protected static <A extends Activity> A loaded(A a) {
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.GONE);
		return a;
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
