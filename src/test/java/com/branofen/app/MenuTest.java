/*
 * Checks the home tab against CanteenServer: paging the dish list up and down, the sort popup's
 * date and meal choices, the canteen chooser, the banner pager, the notice ticker and its list,
 * and a dish's detail page. Each test starts with home, which fills main, ptr and list and waits
 * for the four breakfast rows, and later steps read those fields. Popups are opened with openSort
 * and closed by choose. Pages opened for a result are handed back to main through deliverResult,
 * so main can refresh the title, menu or counts.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.branofen.app.application.YYApplication;
import com.branofen.app.fragment.TabHome;
import com.branofen.app.widget.VerticalScrollTextView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import canteenserver.CanteenServer;

/** The home menu: browsing and paging, the sort popup, banners, notices, dish detail. */
public class MenuTest extends ShopTestBase {

	private MainActivity main;
	/**
	 * ptr wraps list: paging is checked through ptr's refresh state and no-more footer, and rows
	 * are checked through list.
	 */
	private PullToRefreshListView ptr;
	private ListView list;

	/** Logs in as zhangsan, picks the first canteen and waits for the first menu page (breakfast). */
	private void home() {
		main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		ptr = main.findViewById(R.id.home_ptrView);
		list = ptr.getRefreshableView();
		waitFor(() -> rows(list) == 4);
	}

	/** Whether row i as the popup's list shows it is marked. */
	private static boolean marked(ListView pop, int i) {
		// getChildAt indexes the visible children, so i matches the popup's position only while
		// its first row is at the top.
		return pop.getChildAt(i).findViewById(R.id.itemSort_tv).isSelected();
	}

	private static String label(ListView pop, int i) {
		return text(pop.getChildAt(i), R.id.itemSort_tv);
	}

	private String sortLabel(int i) {
		// The bar is the overlay layout's first child; its child 0 holds the date label and child
		// 1 the meal label, as the 日期 and 餐别 prefixes asserted below show.
		ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.home_radioGroupOverLayout)).getChildAt(0);
		return ((TextView) bar.getChildAt(i)).getText().toString();
	}

	@Test
	public void menuLoadsPagesByPullingUpAndReloadsByPullingDown() {
		home();
		// Breakfast's 4 dishes fit on one page, so the no-more footer shows from the start.
		assertTrue(noMoreShown(ptr));
		View soy = row(list, 0);
		assertEquals("豆浆", text(soy, R.id.itemMenu_title));
		assertEquals("￥2.00", text(soy, R.id.itemMenu_price));
		assertEquals("库存充足", text(soy, R.id.itemMenu_stock));
		// Soy has no discount, so its normal price is hidden, while the buns' normal price is
		// drawn struck through.
		assertEquals(View.GONE, soy.findViewById(R.id.itemMenu_normalPrice).getVisibility());
		View buns = row(list, 2);
		assertEquals("剩余20份", text(buns, R.id.itemMenu_stock));
		TextView normal = buns.findViewById(R.id.itemMenu_normalPrice);
		assertEquals("￥8.00", normal.getText().toString());
		assertTrue((normal.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		choose(main, openSort(main, 1), 1, 10); // lunch: 12 dishes
		// Lunch has 12 dishes, more than the 10-row page, so the footer stays off until a pull up
		// loads rows 11 and 12.
		assertFalse(noMoreShown(ptr));
		pullUp(ptr);
		waitFor(() -> !ptr.isRefreshing() && rows(list) == 12);
		assertEquals("猪肉水饺", text(row(list, 11), R.id.itemMenu_title));
		assertTrue(noMoreShown(ptr));
		pullUp(ptr); // nothing more to load
		// After a second of idling the list still holds 12 rows, so the last pull up fetched
		// nothing.
		idle(1000);
		assertEquals(12, rows(list));

		// A pull down refreshes only from the top, so the list is scrolled to row 0 first; the
		// reload goes back to a first page of 10 rows and turns the footer off.
		list.setSelection(0);
		idle(100);
		pull(ptr, 20, 300);
		waitFor(() -> !ptr.isRefreshing() && rows(list) == 10); // page 1 again
		assertFalse(noMoreShown(ptr));
	}

	@Test
	public void sortPopupMarksAndChangesMealAndDate() {
		home();
		ListView pop = openSort(main, 1);
		// The meal popup offers 4 choices, with breakfast, row 0, marked as the current one.
		assertEquals(4, pop.getCount());
		assertTrue(marked(pop, 0));
		choose(main, pop, 2, 5); // dinner
		assertEquals("餐别：晚餐", sortLabel(1));
		assertEquals("牛肉面", text(row(list, 0), R.id.itemMenu_title));
		pop = openSort(main, 1);
		assertTrue(marked(pop, 2));
		// a tap outside the list closes the popup and changes nothing
		View bg = (View) pop.getParent();
		long t = SystemClock.uptimeMillis();
		// The touch lands 5 pixels above the background's bottom edge, below the list.
		bg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, bg.getHeight() - 5, 0));
		idle(100);
		assertFalse(pop.isShown());
		assertEquals("餐别：晚餐", sortLabel(1));

		pop = openSort(main, 0);
		Calendar day = Calendar.getInstance();
		SimpleDateFormat md = new SimpleDateFormat("MM-dd", Locale.CHINESE);
		// Seven dates starting with today, which is marked; choosing position 1 picks tomorrow,
		// and both the bar and the reopened popup then show it.
		assertEquals(7, pop.getCount());
		assertEquals(md.format(day.getTime()), label(pop, 0));
		assertTrue(marked(pop, 0));
		day.add(Calendar.DATE, 1);
		choose(main, pop, 1, 5);
		assertEquals("日期：" + md.format(day.getTime()), sortLabel(0));
		assertTrue(marked(openSort(main, 0), 1));
		choose(main, pop, 1, 5);

		// Sort 2 opens no popup and only shows a toast.
		assertNull(openSort(main, 2));
		assertEquals("该功能暂不支持", toast());
	}

	@Test
	public void titleOpensTheCanteensAndTheMenuFollowsTheChoice() {
		home();
		TextView title = main.findViewById(R.id.title);
		assertEquals("第一食堂", title.getText().toString());
		tap(title);
		MessActivity canteens = nextForResult(main, MessActivity.class);
		ListView mess = canteens.findViewById(R.id.mess_listView);
		waitFor(() -> mess.getAdapter() != null);
		// Position 1 is the second canteen; tapping it finishes the chooser, and the result goes
		// back to main.
		mess.performItemClick(null, 1, 1);
		assertTrue(canteens.isFinishing());
		deliverResult(main, canteens);
		assertEquals("第二食堂", title.getText().toString());
		// The second canteen's menu has 3 dishes, so the wait ends on the new menu and not on the
		// old 4 rows.
		waitFor(() -> !ptr.isRefreshing() && rows(list) == 3);
		assertEquals("肉包子", text(row(list, 0), R.id.itemMenu_title));
		assertTrue(((YYApplication) main.getApplication()).isRefreshJiecan());
	}

	/** The banner page shown now. */
	private View banner(ViewPager pager) {
		// The idle lets the pager settle; the page on screen is the child whose left edge equals
		// the pager's scroll offset, which holds only for a page fully in view.
		idle(50);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		throw new AssertionError("no banner page on screen");
	}

	@Test
	public void bannersOpenTheDishPageOrTheWebPage() {
		home();
		ViewPager pager = main.findViewById(R.id.home_banner);
		// 4 discounted dishes first, then the canteen's 2 ads (a web page, a dish)
		waitFor(() -> pager.getAdapter().getCount() == 6 * 100000);
		int first = pager.getCurrentItem();
		idle(5000); // the banner moves on by itself
		// After 5 seconds the pager has moved on by exactly one item.
		assertEquals(first + 1, pager.getCurrentItem());
		idle(1000);
		pager.setCurrentItem(first, false); // swiped back to the first banner
		tap(banner(pager));
		// peek leaves the intent queued, so next can still open the detail from it.
		Intent dish = shadowOf(main).peekNextStartedActivity();
		assertTrue(dish.getBooleanExtra(MenuDetailActivity.EXTRA_BANNER, false));
		MenuDetailActivity detail = next(main, MenuDetailActivity.class);
		waitFor(() -> "小笼包".equals(text(detail, R.id.detail_title)));

		// Four items on from the first banner is the fifth page, past the 4 dishes, which is the
		// first ad: the web page.
		pager.setCurrentItem(pager.getCurrentItem() + 4, false);
		tap(banner(pager));
		WebActivity web = next(main, WebActivity.class);
		assertEquals("第一食堂新品推荐", text(web, R.id.title_tv));
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/ad/m1.html"));
		web.onBackPressed();
		assertTrue(web.isFinishing());
		// A start page that redirected leaves no history to go back through: back closes.
		WebActivity moved = Robolectric.buildActivity(WebActivity.class, web.getIntent()).setup().get();
		WebView view = moved.findViewById(R.id.webView);
		view.loadUrl(url.replace("m1.html", "m1-new.html"));
		// setCanGoBack(false) models the redirect having left no history, so back has nothing to
		// go back to.
		shadowOf(view).setCanGoBack(false);
		moved.onBackPressed();
		assertTrue(moved.isFinishing());
	}

	@Test
	public void noticeTickerOpensTheNoticeListWhichPagesAndOpensANotice() throws Exception {
		home();
		VerticalScrollTextView ticker = main.findViewById(R.id.home_msg);
		// The titles come with the notice reply; getNoticeInfo throws until then.
		waitFor(() -> ReflectionHelpers.getField(ticker, "mNoticeList") != null);
		assertEquals("菜单更新（第12期）", ticker.getNoticeInfo().title);
		// A scroll step moves on by one title, however often the ticker is drawn after it.
		idle(3000);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
		// Draws until the position leaves 0, at most 500 times; the two extra draws after that
		// must not move it past 1.
		for (int i = 0; i < 500 && ticker.getCurrentPos() == 0; i++) {
			ticker.draw(canvas);
		}
		ticker.draw(canvas);
		ticker.draw(canvas);
		assertEquals(1, ticker.getCurrentPos());
		tap(ticker);
		NoticeActivity notices = next(main, NoticeActivity.class);
		PullToRefreshListView nptr = notices.findViewById(R.id.ptrView);
		ListView nlist = nptr.getRefreshableView();
		// The first notice page holds 10 of the 12 notices, so the no-more footer stays off until
		// the pull up.
		waitFor(() -> rows(nlist) == 10);
		assertFalse(noMoreShown(nptr));
		View first = row(nlist, 0);
		assertEquals("菜单更新（第12期）", text(first, R.id.itemNotice_title));
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(Calendar.getInstance().getTime());
		assertEquals(today, text(first, R.id.itemNotice_date));
		pullUp(nptr);
		waitFor(() -> rows(nlist) == 12);
		assertEquals("卫生检查（第1期）", text(row(nlist, 11), R.id.itemNotice_title));
		assertTrue(noMoreShown(nptr));

		nlist.performItemClick(null, 11, 11);
		NoticeDetailActivity one = next(notices, NoticeDetailActivity.class);
		assertEquals("卫生检查（第1期）", text(one, R.id.notice_title));
		loaded(one);
		assertEquals("各位同事：食堂将于本周进行卫生检查，届时部分窗口暂停供应。（第1期）",
				text(one, R.id.notice_content));

		// A reply without a list (nothing to show) empties the list on a pull down.
		HttpServer bare = answerAll("{\"ResultCode\":200,\"total\":0}");
		// This server answers every request with a reply that has no list; stopping it in finally
		// keeps it from answering later tests even when the wait fails.
		try {
			nlist.setSelection(0);
			idle(100);
			pull(nptr, 20, 300);
			waitFor(() -> !nptr.isRefreshing() && rows(nlist) == 0);
		} finally {
			bare.stop(0);
		}
	}

	@Test
	public void dishDetailFromAMenuRowAddsToTheCart() {
		home();
		// The position adds the header count, so this clicks data row 2, the buns.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 2);
		MenuDetailActivity detail = loaded(nextForResult(main, MenuDetailActivity.class));
		View screen = detail.getWindow().getDecorView();
		assertEquals("小笼包", text(screen, R.id.detail_title));
		assertEquals("￥6.00", text(screen, R.id.detail_price));
		assertEquals("￥8.00", text(screen, R.id.detail_normalPrice));
		assertEquals("剩余20份", text(screen, R.id.detail_ShengY));
		String page = shadowOf((WebView) detail.findViewById(R.id.detail_details)).getLastLoadedUrl();
		assertTrue(page, page.endsWith("/dish/1103.html"));

		View count = detail.findViewById(R.id.detail_count);
		tap(count.findViewById(R.id.count_plus));
		waitFor(() -> "1".equals(text(count, R.id.count_tv)));
		assertEquals("加入购物车成功", toast());
		// Adding a portion sets RESULT_DETAIL on the detail page; after deliverResult, main shows
		// the new count on menu row 2.
		assertEquals(TabHome.RESULT_DETAIL, shadowOf(detail).getResultCode());
		tap(detail.findViewById(R.id.detail_back));
		assertTrue(detail.isFinishing());
		deliverResult(main, detail);
		assertEquals("1", text(row(list, 2), R.id.count_tv));
	}
}
