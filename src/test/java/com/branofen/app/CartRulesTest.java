/*
 * Tests the helpers the menu and cart screens share, each in isolation. The tests cover the paging
 * mode and the no-more footer derived from the loaded count against the total, the stock text and
 * stepper limit, two-decimal price strings, and which cart rows CarManager counts for the date and
 * meal on show. The paging test hosts a bare fragment in a plain FragmentActivity instead of a
 * real list screen. CarManager is a singleton that outlives a test, so its test clears it first
 * and last.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.branofen.app.base.BaseRefreshFragment;
import com.branofen.app.bean.MenuInfo;
import com.branofen.app.manager.CarManager;
import com.branofen.app.utils.PriceUtils;
import com.branofen.app.utils.StockUtils;
import com.branofen.app.widget.CountLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** The rules the menu and cart jobs rest on. */
public class CartRulesTest extends AppTestBase {

	/** A list screen reduced to its paging rule. */
	public static class Probe extends BaseRefreshFragment<PullToRefreshListView> {
		/**
		 * Puts the given view in the base class's field, then applies the paging rule as one
		 * successful load of size rows out of total would.
		 */
		Probe page(PullToRefreshListView ptr, boolean showNoMore, int size, int total) {
			mPtrView = ptr;
			setNoMoreShowable(showNoMore);
			setSuccess(size, total);
			return this;
		}
	}

	@Test
	public void setSuccessStopsPagingOnceTheTotalIsLoaded() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Probe probe = new Probe();
		// commitNow attaches the fragment at once, so it is attached to the host before any paging
		// call.
		host.getSupportFragmentManager().beginTransaction().add(probe, "probe").commitNow();
		PullToRefreshListView ptr = new PullToRefreshListView(host);

		// With 10 of 12 loaded, more remain, so pulling in both directions stays on and the footer
		// stays hidden.
		probe.page(ptr, true, 10, 12);
		assertEquals(Mode.BOTH, ptr.getMode());
		assertFalse(noMoreShown(ptr));
		probe.page(ptr, true, 12, 12);
		assertEquals(Mode.BOTH, ptr.getMode());
		assertTrue(noMoreShown(ptr));
		// With the footer switched off, reaching the total must still leave it hidden.
		probe.page(ptr, false, 10, 12);
		probe.page(ptr, false, 12, 12); // the cart shows no footer
		assertFalse(noMoreShown(ptr));
		// An empty result leaves only pull-from-start, since there is nothing further to page.
		probe.page(ptr, true, 0, 0);
		assertEquals(Mode.PULL_FROM_START, ptr.getMode());
		assertFalse(noMoreShown(ptr));
	}

	@Test
	public void stockSetsTheTextAndTheStepperMaximum() {
		TextView text = new TextView(RuntimeEnvironment.getApplication());
		CountLayout count = new CountLayout(RuntimeEnvironment.getApplication(), null);
		MenuInfo dish = new MenuInfo();
		// The count is far above any stock, so each "plenty" value must keep the plus button
		// enabled whatever the current count is.
		count.setCurrentCount(1000);
		for (String plenty : new String[] { "-1", "", null }) {
			dish.stock = plenty;
			StockUtils.setStock(dish, text, count);
			assertEquals("库存充足", text.getText().toString());
			assertTrue(count.findViewById(R.id.count_plus).isEnabled());
		}
		// With stock 3 and count 1000, the plus button turns off. Dropping the count to 2, below
		// the stock, turns it back on.
		dish.stock = "3";
		StockUtils.setStock(dish, text, count);
		assertEquals("剩余3份", text.getText().toString());
		assertFalse(count.findViewById(R.id.count_plus).isEnabled());
		count.setCurrentCount(2);
		assertTrue(count.findViewById(R.id.count_plus).isEnabled());
	}

	@Test
	public void pricesShowTwoDecimals() {
		assertEquals("3.50", PriceUtils.getPriceString(new BigDecimal("3.5")));
		// 2.345 shows as 2.34, which rules out half-up rounding.
		assertEquals("2.34", PriceUtils.getPriceString(new BigDecimal("2.345")));
		assertEquals("0.10", PriceUtils.getPriceString(0.1));
		assertEquals("26.00", PriceUtils.getPriceString("26"));
		assertEquals("", PriceUtils.getPriceString(""));
		assertEquals("", PriceUtils.getPriceString((BigDecimal) null));
	}

	private static MenuInfo cartRow(String menuId, String dateTime, String repast) {
		MenuInfo row = new MenuInfo();
		row.menuId = menuId;
		row.dateTime = dateTime;
		row.repast = repast;
		return row;
	}

	@Test
	public void putMenuIdKeepsOnlyCountsOfTheShownDateAndMeal() {
		CarManager cars = CarManager.getInstance();
		cars.clearMenuId();
		cars.setDateTime("2026-03-05");
		cars.setRepast("午餐");
		// This row, the next one and the one after are the next day, the wrong meal and a blank
		// date. None of the three is counted, so the map stays null.
		cars.putMenuId(cartRow("1203", "2026/03/06 11:30:00", "午餐"), 1);
		cars.putMenuId(cartRow("1204", "2026/03/05 17:30:00", "晚餐"), 1);
		cars.putMenuId(cartRow("1205", "", "午餐"), 1);
		assertNull(cars.getMenuIdMap());
		cars.putMenuId(cartRow("1202", "2026/03/05 11:30:00", "午餐"), 2);
		cars.putMenuId(cartRow("1201", "2026/03/05 11:30:00", "午餐"), 1);
		// A count of 0 overwrites the entry instead of removing it, so 1201 stays in the map with
		// value 0.
		cars.putMenuId(cartRow("1201", "2026/03/05 11:30:00", "午餐"), 0);
		assertEquals(2, cars.getMenuIdMap().size());
		assertEquals(Integer.valueOf(2), cars.getMenuIdMap().get("1202"));
		assertEquals(Integer.valueOf(0), cars.getMenuIdMap().get("1201"));
		cars.clearMenuId();
		assertNull(cars.getMenuIdMap());
	}
}
