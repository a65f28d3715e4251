package com.branofen.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.net.URI;
import java.util.function.BooleanSupplier;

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

	@Before
	public void startServer() {
		int port = URI.create(System.getProperty("branofen.url.user")).getPort();
		server = new CanteenServer(port).start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (Volley answers arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			throw new AssertionError("nothing handled the click");
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen as a user would; returns the screen that opens next. */
	protected static Activity login(String user, String pwd) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_code, CanteenServer.COMPANY);
		type(login, R.id.login_name, user);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_btn);
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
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

	protected static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
