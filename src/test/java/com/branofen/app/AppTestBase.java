package com.branofen.app;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.branofen.app.bean.AddressResult;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.MenuResult;
import com.branofen.app.bean.UserResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.manager.CarManager;
import com.branofen.app.manager.ZhuancanCarManager;
import com.branofen.app.pop.SortPop;
import com.branofen.app.request.CarRequest;
import com.branofen.app.request.UserRequest;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import canteenserver.CanteenServer;

/**
 * Runs each test against a fresh canteen server stand-in on the address the build points the app
 * at, and drives the real screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabHost.RealTabSpec.class })
public abstract class AppTestBase {
	protected CanteenServer server;

	/** Lets TabHost run its own code, so the tab indicators exist and can be clicked. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
		@Implements(TabHost.TabSpec.class)
		public static class RealTabSpec {
		}
	}

	/**
	 * A fresh server, and a fresh app process: the sort popup and the cart managers are singletons
	 * that would keep the previous test's screen and rows.
	 */
	@Before
	public void startFresh() {
		int port = URI.create(System.getProperty("branofen.url.user")).getPort();
		server = new CanteenServer(port).start();
		SortPop.getInstance().clear();
		ZhuancanCarManager.getInstance().clearMenuId();
		ZhuancanCarManager.getInstance().setMenuInfo(null);
		ZhuancanCarManager.getInstance().setIsRefreshCar(false);
		CarManager.getInstance().setMenuInfo(null);
	}

	/** Drops requests still in flight, so no answer reaches the next test (or its server). */
	@After
	public void stopServer() {
		try {
			MyVolley.getRequestQueue().cancelAll(request -> true);
		} catch (IllegalStateException noQueueYet) {
			// nothing was sent
		}
		server.stop();
	}

	/** Stops the stand-in and answers every request on its address with the same body instead. */
	protected HttpServer answerAll(String body) throws IOException {
		int port = server.port();
		server.stop();
		HttpServer bare = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		bare.createContext("/", ex -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		bare.start();
		return bare;
	}

	/** Runs the main looper until the condition holds (Volley answers arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs what the main looper has due now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main looper. */
	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	protected static <T extends Activity> T start(Class<T> clazz) {
		return Robolectric.buildActivity(clazz).setup().get();
	}

	/** Starts the activity that the given one asked for, with its intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		return controller.setup().get();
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

	/** Waits until a loading screen has its data (its empty layout hidden). */
	protected static <A extends Activity> A loaded(A a) {
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.GONE);
		return a;
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		tap(activity.findViewById(id));
	}

	/** Taps a view; only radio buttons and check boxes may have no click listener of their own. */
	protected static void tap(View v) {
		if (!v.performClick() && !(v instanceof CompoundButton)) {
			throw new AssertionError("nothing handled the click");
		}
		idle();
	}

	/** Logs in on the login screen as a user would and waits for the answer; returns that screen. */
	protected static Activity login(String user, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_code, CanteenServer.COMPANY);
		type(login, R.id.login_name, user);
		type(login, R.id.login_pwd, pwd);
		// A toast of an earlier login in the same test is no answer to this one.
		int toasts = ShadowToast.shownToastCount();
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > toasts);
		return login;
	}

	/** Logs in, picks the canteen at the given row and returns the main screen. */
	protected static MainActivity enterMain(String user, String pwd, int canteen) {
		MessActivity mess = next(login(user, pwd), MessActivity.class);
		ListView list = mess.findViewById(R.id.mess_listView);
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(null, canteen, canteen);
		return next(mess, MainActivity.class);
	}

	/** Switches MainActivity to a tab and returns its fragment. */
	protected static Fragment tab(MainActivity main, String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		idle(100);
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(f);
		return f;
	}

	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of a view on the activity's screen; null while the view is not there. */
	protected static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** Drags a finger on the pull-to-refresh view from y0 to y1, holds still, lifts, settles. */
	protected static void pull(View ptr, float y0, float y1) {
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

	/** Whether the list shows its "no more" footer. */
	protected static boolean noMoreShown(ViewGroup ptr) {
		for (int i = 0; i < ptr.getChildCount(); i++) {
			View v = ptr.getChildAt(i);
			if (v instanceof TextView && "没有更多了".contentEquals(((TextView) v).getText())) {
				return v.getVisibility() == View.VISIBLE;
			}
		}
		throw new AssertionError("no 'no more' footer");
	}

	/** The app's message dialog on screen (the latest; not the waiting spinner), or null. */
	protected static CustomDialog showing() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof CustomDialog && d.isShowing()) {
				return (CustomDialog) d;
			}
		}
		return null;
	}

	/** Waits for the app's message dialog and returns it. */
	protected static CustomDialog dialog() {
		waitFor(() -> showing() != null);
		return showing();
	}

	/** Taps "sure" on the dialog. */
	protected static void sure(Dialog d) {
		tap(d.findViewById(R.id.customDl_sure));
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

	/** The logged-in user's balance as the account request reports it. */
	protected static String balance() {
		UserResult r = call(l -> UserRequest.getUserInfo(RuntimeEnvironment.getApplication(), l));
		return r.userList.get(0).account;
	}
}
