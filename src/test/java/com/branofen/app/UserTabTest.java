/*
 * Drives the "me" tab of the main screen against the sample canteen server, logged in as its first
 * sample user, and checks the account, profile, balance, address, feedback and more screens opened
 * from it. main() and userTab() build the common starting point, and confirm() answers the app's
 * confirm dialog. Waiting, tab switching, typing and screen lookup come from AppTestBase, and the
 * tests chain those helpers. The expected figures follow the server's seeded history: 400.00
 * recharged, less 170.50 for fifteen meals, leaves ￥229.50.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.branofen.app.application.YYApplication;
import com.branofen.app.bean.FeedBackListResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.request.UserRequest;
import com.branofen.app.utils.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import canteenserver.CanteenServer;

/** The jobs of the "me" tab, run from the main screen as the sample user would. */
public class UserTabTest extends AppTestBase {

	private static MainActivity main() {
		return enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
	}

	/** Logs in as the sample user, opens the "me" tab and waits for the account to load. */
	private static MainActivity userTab() {
		MainActivity main = main();
		tab(main, MainActivity.TAB_USER);
		// 229.50 is the seeded balance. Waiting for that text, rather than for the view, proves
		// that the server's account reply has been shown.
		waitFor(() -> "￥229.50".equals(text(main, R.id.user_balance)));
		return main;
	}

	/** Taps "sure" on the confirm dialog that is showing, after checking its message. */
	private static void confirm(String message) {
		CustomDialog dialog = dialog();
		// The message is read through the dialog window's decor view, because the dialog's views
		// belong to no activity.
		assertEquals(message, text(dialog.getWindow().getDecorView(), R.id.customDl_msg));
		sure(dialog);
	}

	@Test
	public void accountShowsSavedCopyFirstReloadsAfterAnOrderAndCallsService() throws Exception {
		MainActivity main = main();
		// Stores a saved account reply with different values, so that the tab's first display can
		// be told apart from the server's answer.
		SPUtils.getInstance().saveUserJson("{\"List\":[{\"Account\":\"1.5\",\"PesonName\":\"旧名\",\"DpName\":\"旧部门\"}]}");
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainActivity.TAB_USER);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Steps the main looper one task at a time, at most 1000 tasks, and stops as soon as the
		// balance view exists. This lets the saved copy be checked before the server's reply is
		// handled.
		for (int i = 0; i < 1000 && main.findViewById(R.id.user_balance) == null; i++) {
			looper.runOneTask();
		}
		assertEquals("￥1.50", text(main, R.id.user_balance));
		assertEquals("旧名", text(main, R.id.user_name));

		// The server's reply then replaces the saved copy on screen and is written back to
		// storage, as the stored-JSON check shows.
		waitFor(() -> "￥229.50".equals(text(main, R.id.user_balance)));
		assertEquals("张三", text(main, R.id.user_name));
		assertEquals("研发部", text(main, R.id.user_department));
		assertTrue(SPUtils.getInstance().readUserJson().contains("229.50"));

		// An order paid on the cart screen charges the balance and raises the flag it sets.
		order(false, "1101*2+1");
		((YYApplication) main.getApplication()).setRefreshUser(true);
		// Leaving and re-entering the tab with the flag raised reloads the account. The 4.00 that
		// the order charged takes the balance from 229.50 to 225.50, and the reload clears the
		// flag.
		tab(main, MainActivity.TAB_HOME);
		tab(main, MainActivity.TAB_USER);
		waitFor(() -> "￥225.50".equals(text(main, R.id.user_balance)));
		assertFalse(((YYApplication) main.getApplication()).isRefreshUser());

		// The phone number in this text is the one the server sends at login.
		assertEquals("客服电话：010-88886666\n技术支持：示例软件工作室", text(main, R.id.user_call));
		// A fake dialer accepts ACTION_DIAL with tel: data, so the click resolves to an activity
		// and the intent can be read back as the next started activity.
		ComponentName dialer = new ComponentName("com.example.dialer", "Dialer");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(dialer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("tel");
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(dialer, filter);
		click(main, R.id.user_call);
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:010-88886666"), dial.getData());
	}

	@Test
	public void profileChangesPasswordAfterTheServerChecksTheOldOne() {
		MainActivity main = userTab();
		click(main, R.id.titleView);
		UserActivity user = next(main, UserActivity.class);
		assertEquals("张三", text(user, R.id.user_name));
		click(user, R.id.user_pwdView);
		EditPwdActivity edit = next(user, EditPwdActivity.class);

		type(edit, R.id.editPwd_old, "111111");
		type(edit, R.id.editPwd_new, "abcdef");
		type(edit, R.id.editPwd_again, "abcdef");
		click(edit, R.id.editPwd_btn);
		// The server compares OldPwd with the stored password and refuses with this message, so
		// the screen stays open for another try.
		waitFor(() -> "原密码不正确".equals(toast()));
		assertFalse(edit.isFinishing());

		type(edit, R.id.editPwd_old, CanteenServer.PWD1);
		click(edit, R.id.editPwd_btn);
		waitFor(() -> "密码修改成功".equals(toast()));
		assertTrue(edit.isFinishing());

		// The server keeps the new password, so logging in with it succeeds.
		login(CanteenServer.USER1, "abcdef");
		assertEquals("登录成功", toast());
	}

	@Test
	public void balanceShowsWeeklyChartAndPagesTheChanges() throws Exception {
		MainActivity main = userTab();
		click(main, R.id.user_balanceView);
		BalanceActivity balance = next(main, BalanceActivity.class);
		assertEquals("229.50", text(balance, R.id.balance_amount));

		ListView list = balance.findViewById(R.id.balance_list);
		ViewPager pager = balance.findViewById(R.id.balance_pager);
		// 10 rows are the first page of the 17 seeded account changes (two recharges, the opening
		// 300.00 and fifteen meals), newest first.
		waitFor(() -> list.getCount() == 10 && pager.getAdapter() != null);
		LocalDate today = LocalDate.now();
		// The month header follows the newest change, which is yesterday's meal.
		assertEquals(today.minusDays(1).format(DateTimeFormatter.ofPattern("MM")) + "月", text(balance, R.id.balance_month));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("消费", text(row, R.id.itemBalance_type));
		// Yesterday is d = 1 in the seed, so the meal costs 8 + 1 % 7 + 0.50 = 9.50.
		assertEquals("-9.50", text(row, R.id.itemBalance_price));
		assertEquals(today.minusDays(1).toString(), text(row, R.id.itemBalance_date));

		// 31 days of consumption, oldest first: four weeks of seven and one of three.
		assertEquals(5, pager.getAdapter().getCount());
		// Lets the pager lay out its page views before they are read.
		idle(100);
		ViewGroup week = (ViewGroup) pager.getChildAt(0);
		ViewGroup bars = week.findViewById(R.id.balance_histogram);
		// The first week runs from 30 to 24 days ago. The meals 29, 27 and 25 days ago cost 9.50 +
		// 14.50 + 12.50 = 36.50. Day 30 holds only the 300.00 recharge, which is not counted as
		// spending.
		assertEquals("本周消费：￥36.50", text(week, R.id.balance_total));
		assertEquals(7, bars.getChildCount());
		DateTimeFormatter md = DateTimeFormatter.ofPattern("MM-dd");
		assertEquals(today.minusDays(30).format(md), text(bars.getChildAt(0), R.id.histogramn_date));
		assertEquals("9.50", text(bars.getChildAt(1), R.id.histogramn_price));
		assertEquals("14.50", text(bars.getChildAt(3), R.id.histogramn_price));
		int small = bars.getChildAt(1).findViewById(R.id.histogramn_progress).getLayoutParams().height;
		int big = bars.getChildAt(3).findViewById(R.id.histogramn_progress).getLayoutParams().height;
		int none = bars.getChildAt(0).findViewById(R.id.histogramn_progress).getLayoutParams().height;
		// Bar heights scale with the day's amount: the recharge day spends 0, which is below 9.50,
		// which is below 14.50.
		assertTrue(none + " < " + small + " < " + big, none < small && small < big);

		// Jumps to the last page without animation. Pager children are not kept in page order, so
		// the page is found by its total: the three-day week ending today holds only yesterday's
		// 9.50.
		pager.setCurrentItem(4, false);
		idle(100);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if ("本周消费：￥9.50".equals(text(page, R.id.balance_total))) {
				last = page;
			}
		}
		assertNotNull(last);
		assertEquals(3, ((ViewGroup) last.findViewById(R.id.balance_histogram)).getChildCount());

		PullToRefreshBase<?> ptr = balance.findViewById(R.id.ptrView);
		// Scrolls the list to its end so that a pull from the bottom is allowed. The second page
		// then brings the remaining 7 rows, 17 in all.
		ptr.getRefreshableView().scrollTo(0, 100000);
		pull(ptr, 300, 200);
		waitFor(() -> list.getCount() == 17);

		// Rebuilt after a configuration change, the week pages keep their data.
		ActivityController<BalanceActivity> again = Robolectric.buildActivity(BalanceActivity.class,
				balance.getIntent()).setup();
		waitFor(() -> ((ViewPager) again.get().findViewById(R.id.balance_pager)).getAdapter() != null);
		idle(100);
		// recreate() rebuilds the activity as a configuration change does. The first week's 36.50
		// must show again without another pull.
		again.recreate();
		ViewPager rebuilt = again.get().findViewById(R.id.balance_pager);
		waitFor(() -> rebuilt.getAdapter() != null);
		idle(100);
		assertEquals("本周消费：￥36.50", text(rebuilt.getChildAt(0), R.id.balance_total));

		// Replies without lists (nothing to show) leave the chart and the list empty.
		HttpServer bare = answerAll("{\"ResultCode\":200,\"total\":0}");
		// In this block every request gets a reply with total 0 and no List. The week adapter is
		// still set, but it has no pages.
		try {
			BalanceActivity empty = Robolectric.buildActivity(BalanceActivity.class, balance.getIntent()).setup().get();
			ViewPager weeks = empty.findViewById(R.id.balance_pager);
			waitFor(() -> weeks.getAdapter() != null);
			assertEquals(0, weeks.getAdapter().getCount());
		} finally {
			bare.stop(0);
		}
	}

	@Test
	public void addressesAreListedForViewingOnly() {
		MainActivity main = userTab();
		click(main, R.id.user_address);
		AddressActivity address = next(main, AddressActivity.class);
		ListView list = (ListView) ((PullToRefreshBase<?>) address.findViewById(R.id.ptrView)).getRefreshableView();
		// The sample user has three seeded addresses. The first is shown on row 0.
		waitFor(() -> list.getCount() == 3);
		assertEquals("A座3层 研发部", text(list.getAdapter().getView(0, null, list), R.id.itemAddress_address));
		// performItemClick returns false when no item click listener is set, so tapping a row
		// opens nothing and the screen stays.
		assertFalse(list.performItemClick(null, 0, 0));
		assertFalse(address.isFinishing());
	}

	@Test
	public void feedbackPagesEarlierMessagesAndSendsANewOne() throws Exception {
		MainActivity main = userTab();
		// Ten new messages plus the two seeded ones make 12, listed newest first, so the first
		// page of 10 starts with 留言10.
		for (int i = 1; i <= 10; i++) {
			String message = "留言" + i;
			call(l -> UserRequest.feedBack(main, message, l));
		}
		click(main, R.id.user_feedback);
		FeedBackActivity feedback = next(main, FeedBackActivity.class);
		PullToRefreshListView ptr = feedback.findViewById(R.id.ptrView);
		ListView list = ptr.getRefreshableView();
		waitFor(() -> list.getCount() == 10);
		assertEquals("留言10", text(list.getAdapter().getView(0, null, list), R.id.itemFeed_content));

		pullUp(ptr);
		// The second page adds the two seeded messages, and the oldest of them comes last at index
		// 11.
		waitFor(() -> list.getCount() == 12);
		assertEquals("希望午餐多一些清淡的菜品。", text(list.getAdapter().getView(11, null, list), R.id.itemFeed_content));

		click(feedback, R.id.feedBack_btn);
		// An empty field is refused with a toast before anything is sent.
		assertEquals("请输入留言建议", toast());
		type(feedback, R.id.feedBack_et, "汤再热一点");
		click(feedback, R.id.feedBack_btn);
		waitFor(() -> "提交成功".equals(toast()));
		// After a successful send the field is cleared, and the new message tops the list stamped
		// with today's time.
		assertEquals("", text(feedback, R.id.feedBack_et));
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("汤再热一点", text(top, R.id.itemFeed_content));
		assertTrue(text(top, R.id.itemFeed_time).startsWith("今天 "));
		// Asks the server for page 1 with one row, to confirm that the stored newest message is
		// the one just sent.
		FeedBackListResult stored = call(l -> UserRequest.getFeedBackList(main, 1, 1, l));
		assertEquals("汤再热一点", stored.feedBackList.get(0).content);
	}

	@Test
	public void moreClearsCacheOpensAboutAndLogsOut() throws Exception {
		MainActivity main = userTab();
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		cache.mkdirs();
		// 4096 bytes written to the image loader's disk cache are shown as 4KB.
		Files.write(new File(cache, "picture").toPath(), new byte[4096]);
		click(main, R.id.user_more);
		MoreActivity more = next(main, MoreActivity.class);
		assertEquals("当前缓存: 4KB", text(more, R.id.more_cache));

		click(more, R.id.more_clear);
		confirm("确认清除缓存？");
		// Once cleared, the cache size no longer reads in KB, and the file is gone from disk.
		waitFor(() -> !text(more, R.id.more_cache).contains("KB"));
		assertFalse(new File(cache, "picture").exists());

		click(more, R.id.more_about);
		WebActivity web = next(more, WebActivity.class);
		assertEquals("关于我们", text(web, R.id.title_tv));
		// The about page is the CompanyUrl the server returns at login, under the server's own
		// base address and port.
		assertEquals("http://127.0.0.1:" + server.port() + "/about.html",
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		click(more, R.id.more_loginOut);
		confirm("确认退出当前账户？");
		// Confirming the logout empties the saved token before the login screen opens.
		assertEquals("", SPUtils.getInstance().readToken());
		LoginActivity login = next(more, LoginActivity.class);
		// Pressing back on the login screen leaves the app, so the login, more and main screens
		// are all finishing.
		login.onBackPressed();
		assertTrue(login.isFinishing() && more.isFinishing() && main.isFinishing());
	}

	@Test
	public void backOnMainAsksOnceThenLeavesWithinThreeSeconds() {
		MainActivity main = main();
		main.onBackPressed();
		assertEquals("再按一次将退出食堂订餐", toast());
		assertFalse(main.isFinishing());
		// Waiting 3.1 s passes the three-second window, so the next press asks again instead of
		// leaving. The toast record is reset so that the repeated text is read fresh.
		idle(3100);
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次将退出食堂订餐", toast());
		assertFalse(main.isFinishing());
		// A second press inside the window finishes the main screen.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
