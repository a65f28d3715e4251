/*
 * Checks the session paths against the test canteen server. A blocked app toasts at the splash,
 * finishes it and starts nothing. A right login stores the token and user name, and choosing a
 * canteen leads to the five-tab main screen. A wrong password keeps the token empty, and a stale
 * token met on the canteen list is cleared and leads back to login.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TabHost;

import com.branofen.app.utils.SPUtils;

import org.junit.Test;

import canteenserver.CanteenServer;

public class SessionTest extends AppTestBase {

	@Test
	public void blockedAppQuitsAtSplash() {
		server.setBlocked(true);
		SplashActivity splash = start(SplashActivity.class);
		waitFor(() -> "版本不兼容，系统发生错误".equals(toast()));
		assertTrue(splash.isFinishing());
		// StartUpTest sees the splash open login within this same wait, so no next activity here
		// means none was started, not that one was still due.
		idle(2100);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void logInThenChooseCanteenReachesMain() {
		Activity login = login(CanteenServer.USER1, CanteenServer.PWD1);
		assertEquals("登录成功", toast());
		assertNotEquals("", SPUtils.getInstance().readToken());
		assertEquals(CanteenServer.USER1, SPUtils.getInstance().readUserName());

		// Index 1 picks the second entry of the canteen list, which the stored mess id and name
		// below confirm.
		MainActivity main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 1);
		assertEquals("m2", SPUtils.getInstance().readMessID());
		assertEquals("第二食堂", SPUtils.getInstance().readMessName());
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals(5, tabs.getTabWidget().getTabCount());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		Activity login = login(CanteenServer.USER1, "wrong");
		assertFalse(login.isFinishing());
		assertNotEquals("登录成功", toast());
		assertEquals("", SPUtils.getInstance().readToken());
	}

	@Test
	public void unknownTokenOpensLoginAndClearsIt() {
		// The token is one the server does not know, so the canteen list's first request must
		// clear it and send the user to login.
		SPUtils.getInstance().saveToken("stale");
		SPUtils.getInstance().saveLoginJson("{}");
		MessActivity mess = start(MessActivity.class);
		waitFor(() -> "".equals(SPUtils.getInstance().readToken()));
		next(mess, LoginActivity.class);
	}
}
