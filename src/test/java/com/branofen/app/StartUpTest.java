/*
 * Checks the first screens with no session. The splash opens login and finishes itself. The login
 * button checks company code, user name and password in that order, each time toasting, focusing
 * the first empty field, starting nothing and saving no token.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.branofen.app.utils.SPUtils;

import org.junit.Test;

public class StartUpTest extends AppTestBase {

	@Test
	public void splashWithoutTokenOpensLogin() {
		SplashActivity splash = start(SplashActivity.class);
		// Idles past the splash's wait before the next started activity is looked up.
		idle(2100);
		next(splash, LoginActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void loginChecksEachFieldInOrder() {
		LoginActivity login = start(LoginActivity.class);
		// All fields are empty, so only the first check can fire; each later step fills one more
		// field to reach the next check.
		click(login, R.id.login_btn);
		assertEquals("请输入您的单位代码", toast());
		assertTrue(login.findViewById(R.id.login_code).isFocused());

		type(login, R.id.login_code, canteenserver.CanteenServer.COMPANY);
		click(login, R.id.login_btn);
		assertEquals("请输入用户名", toast());
		assertTrue(login.findViewById(R.id.login_name).isFocused());

		type(login, R.id.login_name, "zhangsan");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", toast());
		assertTrue(login.findViewById(R.id.login_pwd).isFocused());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", SPUtils.getInstance().readToken());
	}
}
