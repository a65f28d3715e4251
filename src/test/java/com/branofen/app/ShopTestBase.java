package com.branofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.pop.SortPop;
import com.branofen.app.volley.MyVolley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Helpers for the menu and cart screens: pulling, list rows, the sort popup, dialogs, results. */
public abstract class ShopTestBase extends AppTestBase {

	/** The sort popup is a singleton that would keep the previous test's screen. */
	@Before
	public void forgetSortPopup() {
		SortPop.getInstance().clear();
	}

	/**
	 * enterMain, waiting for the login to answer: AppTestBase.login stops waiting at once when no
	 * toast has been shown yet (null + "" is "null").
	 */
	protected static MainActivity enter(String user, String pwd, int canteen) {
		Activity login = login(user, pwd);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MessActivity mess = next(login, MessActivity.class);
		ListView list = mess.findViewById(R.id.mess_listView);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, canteen, canteen);
		return next(mess, MainActivity.class);
	}

	/** Drops requests still in flight, so no answer reaches the next test (or its server). */
	@After
	public void dropPendingRequests() {
		try {
			MyVolley.getRequestQueue().cancelAll(request -> true);
		} catch (IllegalStateException noQueueYet) {
			// nothing was sent
		}
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags a finger on the pull-to-refresh view from y0 to y1, holds still, lifts, settles. */
	protected static void pull(View ptr, int y0, int y1) {
		long down = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 5; i++) {
			idle(10);
			ptr.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 5, 0));
		}
		idle(250);
		ptr.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 50, y1, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, y1, 0));
		idle(300);
	}

	/** Scrolls to the end of the list and pulls up. */
	protected static void pullUp(PullToRefreshListView ptr) {
		ListView list = ptr.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		idle(100);
		pull(ptr, 250, 50);
	}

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

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static boolean noMoreShown(ViewGroup ptr) {
		for (int i = 0; i < ptr.getChildCount(); i++) {
			View v = ptr.getChildAt(i);
			if (v instanceof TextView && "没有更多了".contentEquals(((TextView) v).getText())) {
				return v.getVisibility() == View.VISIBLE;
			}
		}
		throw new AssertionError("no 'no more' footer");
	}

	protected static void tap(View v) {
		if (!v.performClick() && !(v instanceof CompoundButton)) {
			throw new AssertionError("nothing handled the click");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void tab(MainActivity main, int index) {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tap(tabs.getTabWidget().getChildTabViewAt(index));
		idle(100);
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

	/** The message dialog on screen, if any (not the waiting spinner). */
	protected static CustomDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof CustomDialog && d.isShowing() ? (CustomDialog) d : null;
	}

	/** Starts the activity the given one asked for with a result, and returns it. */
	protected static <T extends Activity> T nextForResult(Activity from, Class<T> expected) {
		ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
		if (started == null || !expected.getName().equals(started.intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " for a result");
		}
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	/** Hands the result the finished activity set back to the screen that opened it. */
	protected static void deliverResult(Activity from, Activity finished) {
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		ShadowActivity done = shadowOf(finished);
		shadowOf(from).receiveResult(request, done.getResultCode(), done.getResultIntent());
		idle(100);
	}
}
