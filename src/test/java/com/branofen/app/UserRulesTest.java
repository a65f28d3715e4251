/*
 * Tests the rules under the "me" screens one by one. The password screen's checks run from a table
 * of cases. Req exposes GsonRequest's parsing, so raw reply bodies are fed in without a network.
 * ErrorToastListener gets hand-made Volley errors and a listener that records what it passes on.
 * TimeUtils.getData is checked against a calendar stepped day by day, and ImageUtils crops
 * temporary PNG files written with ImageIO.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.branofen.app.bean.AmountResult;
import com.branofen.app.bean.BaseResult;
import com.branofen.app.bean.LoginResult;
import com.branofen.app.bean.UserResult;
import com.branofen.app.utils.ImageUtils;
import com.branofen.app.utils.SPUtils;
import com.branofen.app.utils.TimeUtils;
import com.branofen.app.volley.ErrorToastListener;
import com.branofen.app.volley.GsonRequest;
import com.branofen.app.volley.MyVolley;
import com.branofen.app.volley.VolleyListener;
import com.branofen.app.widget.ClearEditText;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The rules the "me" jobs rest on: the password checks, the reply envelope, error toasts, times,
 * the image crop.
 */
public class UserRulesTest extends AppTestBase {

	@Test
	public void passwordChecksRunInOrderAndFocusTheField() {
		EditPwdActivity edit = start(EditPwdActivity.class);
		// Thirty-three characters fail the format check, as the five-character "abcde" does, so
		// the accepted length lies between the two.
		String long33 = "a".repeat(33);
		// old, new, again → the toast and the field that gets the focus
		Object[][] cases = {
				{ "", "abcdef", "abcdef", "请输入旧密码", R.id.editPwd_old },
				{ "123456", "", "abcdef", "请输入新密码", R.id.editPwd_new },
				{ "123456", "abcdef", "", "请输入确认密码", R.id.editPwd_again },
				{ "123456", "abcde", "abcdef", "密码格式不正确", R.id.editPwd_new },
				{ "123456", "abcdef", long33, "密码格式不正确", R.id.editPwd_again },
				{ "123456", "abcdef", "abcdeg", "密码不一致", R.id.editPwd_again },
		};
		// Each case leaves the earlier fields valid so the check under test is the first one to
		// fail.
		for (Object[] c : cases) {
			type(edit, R.id.editPwd_old, (String) c[0]);
			type(edit, R.id.editPwd_new, (String) c[1]);
			type(edit, R.id.editPwd_again, (String) c[2]);
			// Focus is first moved away from the expected field, so the hasFocus check proves the
			// screen moved the focus itself.
			edit.findViewById(c[4].equals(R.id.editPwd_old) ? R.id.editPwd_again : R.id.editPwd_old).requestFocus();
			click(edit, R.id.editPwd_btn);
			assertEquals(c[3], toast());
			assertTrue((String) c[3], ((ClearEditText) edit.findViewById((Integer) c[4])).hasFocus());
		}
		assertFalse(edit.isFinishing());
	}

	/** Parses a reply the way Volley hands it to the request. */
	private static class Req<T> extends GsonRequest<T> {
		Req(Context context, Class<T> clazz) {
			// parse() calls parseNetworkResponse directly, so this URL is never contacted.
			super(context, Method.POST, "http://127.0.0.1/AppHandler.ashx", clazz, null, null);
		}

		/**
		 * The body is wrapped as UTF-8 with a JSON content type and the given status, as a
		 * received response would arrive.
		 */
		Response<T> parse(int status, String body) {
			return parseNetworkResponse(new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8),
					Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false));
		}
	}

	@Test
	public void replyEnvelopeUnwrapsResultAndTurnsCodesIntoErrors() {
		LoginActivity screen = start(LoginActivity.class);

		// A body with a Result object has its List read from there; a body without one is read
		// whole, with total and List at the top level.
		Response<UserResult> wrapped = new Req<>(screen, UserResult.class)
				.parse(200, "{\"ResultCode\":200,\"Result\":{\"List\":[{\"PesonName\":\"张三\"}]}}");
		assertEquals("张三", wrapped.result.userList.get(0).personName);

		Response<AmountResult> whole = new Req<>(screen, AmountResult.class)
				.parse(200, "{\"ResultCode\":200,\"total\":17,\"List\":[{\"Type\":\"充值\"}]}");
		assertEquals(17, whole.result.total);
		assertEquals("充值", whole.result.amountList.get(0).type);

		String loginBody = "{\"ResultCode\":200,\"Token\":\"t1\",\"PhoneNum\":\"1\",\"Result\":{\"List\":[]}}";
		Response<LoginResult> login = new Req<>(screen, LoginResult.class).parse(200, loginBody);
		assertEquals("t1", login.result.token);
		// A login reply is also stored as the login JSON, exactly the body received.
		assertEquals(loginBody, SPUtils.getInstance().readLoginJson());

		String refused = "{\"ResultCode\":500,\"Reason\":\"原密码不正确\"}";
		Response<Object> other = new Req<>(screen, Object.class).parse(200, refused);
		// A ResultCode other than 200 becomes an error whose message is "msg:" plus the whole
		// body, the form ErrorToastListener reads back; code 500 starts no screen.
		assertEquals("msg:" + refused, other.error.getMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());

		SPUtils.getInstance().saveToken("stale");
		String lost = "{\"ResultCode\":404,\"Reason\":\"登录已失效，请重新登录\"}";
		Response<Object> gone = new Req<>(screen, Object.class).parse(200, lost);
		assertEquals("msg:" + lost, gone.error.getMessage());
		// Code 404 clears the stored token and starts login with the lost-login extra set.
		assertEquals("", SPUtils.getInstance().readToken());
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra(LoginActivity.EXTRA_LOGIN_LOSE, false));

		// An HTTP status of 500, unlike a 500 inside the body, yields a ParseError.
		assertTrue(new Req<>(screen, Object.class).parse(500, refused).error instanceof ParseError);
	}

	@Test
	public void errorToastsShowTheReasonOrWhatWentWrong() {
		LoginActivity screen = start(LoginActivity.class);
		final BaseResult[] got = new BaseResult[1];
		final VolleyError[] seen = new VolleyError[1];
		VolleyListener<Object> listener = new VolleyListener<Object>() {
			@Override
			public void onResponse(Object response) {
			}

			@Override
			public void onErrorResponse(VolleyError error, BaseResult baseResult) {
				seen[0] = error;
				got[0] = baseResult;
			}
		};
		// A "msg:" message is parsed back into a BaseResult; its Reason becomes the toast, and the
		// listener gets both the same error object and that result with its code.
		VolleyError reason = new VolleyError("msg:{\"ResultCode\":300,\"Reason\":\"余额不足\"}");
		new ErrorToastListener<>(screen, listener).onErrorResponse(reason);
		assertEquals("余额不足", toast());
		assertSame(reason, seen[0]);
		assertEquals(300, got[0].resultCode);

		// Errors without the prefix are told apart by their cause; no cause or an unknown message
		// gives the general failure toast, and the listener always gets a null BaseResult.
		Object[][] cases = {
				{ new VolleyError(), "网络请求失败" },
				{ new VolleyError(new ConnectException("refused")), "网络错误，请检查您的网络" },
				{ new VolleyError(new SocketTimeoutException()), "网络连接超时" },
				{ new VolleyError(new UnknownHostException("app.example")), "未知网络错误" },
				{ new VolleyError("something else"), "网络请求失败" },
		};
		for (Object[] c : cases) {
			new ErrorToastListener<>(screen, listener).onErrorResponse((VolleyError) c[0]);
			assertEquals(c[1], toast());
			assertSame(c[0], seen[0]);
			assertNull(got[0]);
		}

		// A failed GET reaches its caller too.
		seen[0] = null;
		// The GET goes to another path on the test server; its failure must reach the listener and
		// show the general toast.
		MyVolley.get(screen, System.getProperty("branofen.url.user").replace("AppHandler.ashx", "none"),
				Object.class, listener);
		waitFor(() -> seen[0] != null);
		assertEquals("网络请求失败", toast());

		// With no active network, the network-error toast replaces the general one even for an
		// error with no cause.
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ErrorToastListener<>(screen).onErrorResponse(new VolleyError());
		assertEquals("网络错误，请检查您的网络", toast());
	}

	@Test
	public void timesReadAsTodayYesterdayOrADate() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 5);
		assertEquals("今天 09:05", TimeUtils.getData(c.getTime()));

		// The same day one year back shows the full date.
		c.add(Calendar.YEAR, -1);
		assertEquals(TimeUtils.getTime(c.getTime(), "yyyy-MM-dd") + " 09:05", TimeUtils.getData(c.getTime()));

		c.add(Calendar.YEAR, 1);
		int year = c.get(Calendar.YEAR);
		// Early in January the earlier days fall in the last year, which shows the full date.
		c.add(Calendar.DAY_OF_YEAR, -1);
		assertEquals(c.get(Calendar.YEAR) == year ? "昨天 09:05" : full(c), TimeUtils.getData(c.getTime()));
		c.add(Calendar.DAY_OF_YEAR, -2);
		assertEquals(c.get(Calendar.YEAR) == year ? TimeUtils.getTime(c.getTime(), "MM-dd") + " 09:05" : full(c),
				TimeUtils.getData(c.getTime()));
		// Four days forward from three days ago is tomorrow, which also shows the full date.
		c.add(Calendar.DAY_OF_YEAR, 4);
		assertEquals(full(c), TimeUtils.getData(c.getTime()));
	}

	@Test
	public void cropScalesToCoverThenCutsTheMiddle() throws Exception {
		File wide = File.createTempFile("wide", ".png");
		// Scaling 400×200 to cover 100×100 gives 200×100, from which the middle 100×100 is cut.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", wide);
		Bitmap cut = ImageUtils.bitmapFromFileCrop(wide.getPath(), 100, 100);
		assertEquals(100, cut.getWidth());
		assertEquals(100, cut.getHeight());

		File square = File.createTempFile("square", ".png");
		ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", square);
		// A square already fits the target ratio, so scaling alone gives 100×100, and the returned
		// bitmap must not be recycled.
		Bitmap whole = ImageUtils.bitmapFromFileCrop(square.getPath(), 100, 100);
		assertFalse(whole.isRecycled());
		assertEquals(100, whole.getWidth());
	}

	/**
	 * Every calendar in the times test is set to 09:05, so the full form is the date plus that
	 * fixed time.
	 */
	private static String full(Calendar c) {
		return TimeUtils.getTime(c.getTime(), "yyyy-MM-dd") + " 09:05";
	}

}
