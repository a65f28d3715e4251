/*
 * Drives the ordering cart end to end against CanteenServer: dishes are added with the menu rows'
 * steppers, the cart tab is opened, and rows are checked, stepped, removed and settled while the
 * assertions read counts, toasts, dialogs and the price line. Each test starts with home, which
 * fills main and menu. openCart must come after home because it reads the cart list out of main's
 * pager, and only then are cartPtr and cart set. The price line is the total over checked rows,
 * followed by the discount, which is the sum over those rows of (normal price minus price) times
 * count.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.branofen.app.adapter.CarPagerAdapter;
import com.branofen.app.application.YYApplication;
import com.branofen.app.bean.OrderResult;
import com.branofen.app.request.OrderRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import canteenserver.CanteenServer;

/** The ordering cart: adding from the menu, the cart page, delivery address, settling. */
public class CartTest extends ShopTestBase {

	private MainActivity main;
	private ListView menu;
	private PullToRefreshListView cartPtr;
	private ListView cart;

	/** Logs in, picks the first canteen and waits for the breakfast menu. */
	private void home(String user, String pwd) {
		// The wait for four rows is the whole breakfast page, which is why the tests index menu
		// rows 0 to 3 without scrolling.
		main = enterMain(user, pwd, 0);
		menu = ((PullToRefreshListView) main.findViewById(R.id.home_ptrView)).getRefreshableView();
		waitFor(() -> rows(menu) == 4);
	}

	/** Opens the cart tab (page 0) and waits until its list has loaded. */
	private void openCart() {
		tab(main, MainActivity.TAB_CAR);
		ViewPager pager = main.findViewById(R.id.car_pager);
		// Page 0 of the cart pager is the ordering cart; page 1 is the transfer cart, which the
		// discount check visits.
		cartPtr = ((CarPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.ptrView);
		cart = cartPtr.getRefreshableView();
		// The short idle lets the cart's load begin, so the wait for the refresh to end cannot
		// pass before the refresh has started.
		idle(100);
		waitFor(() -> !cartPtr.isRefreshing());
	}

	/** Taps + or - on a stepper and waits until the count the server accepted shows. */
	private static void step(View row, int stepper, int button, int expected) {
		View count = row.findViewById(stepper);
		tap(count.findViewById(button));
		// Waiting for this exact count, not for any change, keeps the wait going until the answer
		// to this tap is shown.
		waitFor(() -> String.valueOf(expected).equals(text(count, R.id.count_tv)));
	}

	/**
	 * Taps plus once for each count from from to to, so addFromMenu(1, 2, 3) takes a row already
	 * at 1 up to 3; the range must start one above the row's current count, or the awaited text
	 * never appears.
	 */
	private void addFromMenu(int i, int from, int to) {
		for (int n = from; n <= to; n++) {
			step(row(menu, i), R.id.itemMenu_count, R.id.count_plus, n);
		}
	}

	private String price() {
		return text(main, R.id.car_price);
	}

	private boolean checked(int i) {
		return ((CheckBox) row(cart, i).findViewById(R.id.itemCar_check)).isChecked();
	}

	@Test
	public void menuRowStepperAddsChangesAndRemovesWithinTheStock() {
		home(CanteenServer.USER1, CanteenServer.PWD1);
		choose(main, openSort(main, 1), 1, 10); // lunch
		View ribs = row(menu, 1);
		assertEquals("红烧排骨", text(ribs, R.id.itemMenu_title));
		assertEquals("剩余3份", text(ribs, R.id.itemMenu_stock));
		addFromMenu(1, 1, 1);
		assertEquals("加入购物车成功", toast());
		addFromMenu(1, 2, 3);
		assertEquals("成功修改数量", toast());
		// With 3 in stock and 3 in the cart the plus button is disabled; the first add gives the
		// added toast, while later increases give the changed toast.
		assertFalse(row(menu, 1).findViewById(R.id.count_plus).isEnabled());
		// Stepping down through 2, 1 and 0 takes the dish out at 0, after which the minus button
		// is hidden.
		for (int n = 2; n >= 0; n--) {
			step(row(menu, 1), R.id.itemMenu_count, R.id.count_minus, n);
		}
		assertEquals("成功移出购物车", toast());
		assertEquals(View.INVISIBLE, row(menu, 1).findViewById(R.id.count_minus).getVisibility());
	}

	@Test
	public void cartRowsCountsChecksSelectAllAndTotalReachTheMenu() {
		home(CanteenServer.USER1, CanteenServer.PWD1);
		// Once checked, two buns at 6.00 against a normal price of 8.00 give 12.00, with 2 × (8.00
		// − 6.00) = 4.00 off.
		addFromMenu(2, 1, 2); // 小笼包 6.00 (8.00)
		addFromMenu(0, 1, 1); // 豆浆 2.00
		openCart();
		// Buns, added first, are row 0 and soy is row 1.
		assertEquals(2, rows(cart));
		View buns = row(cart, 0);
		assertEquals("【早餐】第一食堂", text(buns, R.id.itemCar_title));
		assertEquals("小笼包", text(buns, R.id.itemCar_name));
		assertEquals("￥6.00", text(buns, R.id.itemCar_price));
		assertEquals("￥8.00", text(buns, R.id.itemCar_normalPrice));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date()), text(buns, R.id.itemCar_date));
		assertEquals("2", text(buns, R.id.count_tv));

		tap(buns.findViewById(R.id.itemCar_checkView)); // the server checks the row first
		waitFor(() -> checked(0));
		// Only the buns are checked: 12.00 with 4.00 off.
		assertEquals("￥12.00(优惠金额:￥4.00)", price());
		// Looking at the transfer cart and back keeps the discount.
		tap(main.findViewById(R.id.car_zhuancan));
		ViewPager pager = main.findViewById(R.id.car_pager);
		PullToRefreshListView other = ((CarPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.ptrView);
		idle(100);
		waitFor(() -> !other.isRefreshing());
		tap(main.findViewById(R.id.car_dingcan));
		assertEquals("￥12.00(优惠金额:￥4.00)", price());
		// A third bun: 3 × 6.00 = 18.00, with 3 × 2.00 = 6.00 off.
		step(row(cart, 0), R.id.itemCar_count, R.id.count_plus, 3);
		assertEquals("￥18.00(优惠金额:￥6.00)", price());
		// Select all also checks the soy, which costs 2.00 and has no normal price, so the total
		// is 20.00 and the discount stays 6.00.
		tap(main.findViewById(R.id.car_checkAllView));
		assertTrue(checked(1));
		assertEquals("￥20.00(优惠金额:￥6.00)", price());
		// A second tap on select all unchecks every row, and the price line drops to 0.00 with no
		// discount part.
		tap(main.findViewById(R.id.car_checkAllView));
		assertFalse(checked(0));
		assertEquals("￥0.00", price());
		// The soy is removed from the cart through the cart row's own stepper, leaving only the
		// buns.
		step(row(cart, 1), R.id.itemCar_count, R.id.count_minus, 0);
		assertEquals("成功移出购物车", toast());
		assertEquals(1, rows(cart));

		// The menu reflects the cart: the buns show 3 and the soy is back at 0.
		tab(main, MainActivity.TAB_HOME);
		assertEquals("3", text(row(menu, 2), R.id.count_tv));
		assertEquals("0", text(row(menu, 0), R.id.count_tv));
	}

	@Test
	public void cartRowOpensTheDishWhoseStepperUpdatesTheCart() throws Exception {
		home(CanteenServer.USER1, CanteenServer.PWD1);
		addFromMenu(2, 1, 1);
		openCart();
		// Item positions count header views, so the first data row sits at getHeaderViewsCount().
		cart.performItemClick(null, cart.getHeaderViewsCount(), 0);
		MenuDetailActivity detail = loaded(nextForResult(main, MenuDetailActivity.class));
		View screen = detail.getWindow().getDecorView();
		assertEquals("小笼包", text(screen, R.id.detail_title));
		step(screen, R.id.detail_count, R.id.count_minus, 0);
		assertEquals("成功移出购物车", toast());
		tap(detail.findViewById(R.id.detail_back));
		// Returning the detail's result to main reloads the cart, and the row stepped to 0 on the
		// detail page is gone.
		deliverResult(main, detail);
		assertEquals(0, rows(cart));

		// Two rows taken to 0, the second before the first's answer is handled: each answer
		// removes its own row.
		tab(main, MainActivity.TAB_HOME);
		addFromMenu(0, 1, 1);
		addFromMenu(1, 1, 1);
		addFromMenu(3, 1, 1);
		String last = text(row(menu, 3), R.id.itemMenu_title);
		openCart();
		View first = row(cart, 0), second = row(cart, 1);
		// performClick runs at once, without idling the looper, so the first answer can arrive
		// before it is handled.
		first.findViewById(R.id.count_minus).performClick();
		Thread.sleep(500); // the first answer is in, not yet handled
		second.findViewById(R.id.count_minus).performClick();
		waitFor(() -> rows(cart) == 1);
		// Only the third dish added is left, so each answer removed the row it was sent for and
		// not a neighbour.
		assertEquals(last, text(row(cart, 0), R.id.itemCar_name));
	}

	@Test
	public void settleWithDeliveryChargesTheBalanceAndCreatesTheOrder() {
		home(CanteenServer.USER1, CanteenServer.PWD1);
		// BigDecimal keeps the arithmetic exact, but equals also compares scale, so the final
		// check needs balance() in the same two-decimal form as 12.00.
		BigDecimal before = new BigDecimal(balance());
		addFromMenu(2, 1, 2);
		openCart();
		tap(main.findViewById(R.id.car_pay));
		// Paying with no row checked is refused with a toast.
		assertEquals("请选择要结算的商品", toast());
		tap(main.findViewById(R.id.car_checkAllView));
		assertEquals("￥12.00(优惠金额:￥4.00)", price());

		// The delivery choice shows the address line and the no-delivery choice hides it again.
		tap(main.findViewById(R.id.rb_sendAddress));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_address).getVisibility());
		tap(main.findViewById(R.id.rb_sendAddress_nor));
		assertEquals(View.GONE, main.findViewById(R.id.ll_address).getVisibility());
		tap(main.findViewById(R.id.rb_sendAddress));
		tap(main.findViewById(R.id.car_pay));
		// Delivery without a chosen address is refused.
		assertEquals("请选择送餐地址", toast());
		tap(main.findViewById(R.id.tv_address));
		AddressActivity addresses = nextForResult(main, AddressActivity.class);
		ListView list = ((PullToRefreshListView) addresses.findViewById(R.id.ptrView)).getRefreshableView();
		waitFor(() -> rows(list) == 3);
		// Picking an address finishes the list at once; its result then fills tv_address on main.
		list.performItemClick(null, 0, 0);
		assertTrue(addresses.isFinishing());
		deliverResult(main, addresses);
		assertEquals("A座3层 研发部", text(main, R.id.tv_address));

		tap(main.findViewById(R.id.car_pay));
		Dialog confirm = dialog();
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.customDl_cancel).getVisibility());
		// The confirm text counts portions, 2, and repeats the total and the address.
		assertEquals("共2份菜品，合计￥12.00，配送至：A座3层 研发部\n确认支付￥12.00?",
				text(confirm.getWindow().getDecorView(), R.id.customDl_msg));
		sure(confirm);
		// The success dialog replaces the confirm dialog, so the wait is for some dialog other
		// than confirm to be showing.
		waitFor(() -> showing() != null && showing() != confirm);
		View done = dialog().getWindow().getDecorView();
		assertEquals("支付成功！", text(done, R.id.customDl_title));
		assertEquals("您预订的菜品已经成功提交！", text(done, R.id.customDl_msg));
		// The paid rows leave the cart, and with nothing checked the price line is 0.00.
		assertEquals(0, rows(cart));
		assertEquals("￥0.00", price());
		YYApplication app = (YYApplication) main.getApplication();
		assertTrue(app.isRefreshOrder() && app.isRefreshUser());

		// The orders are read directly through OrderRequest, page 1 with 10 per page, and the only
		// order is the 12.00 delivery just paid.
		OrderResult orders = call(l -> OrderRequest.getOrderList(main, 1, 10, l));
		assertEquals(1, orders.orderList.size());
		assertEquals("12.00", orders.orderList.get(0).amount);
		assertEquals("配送", orders.orderList.get(0).IsNeedSend);
		assertEquals(before.subtract(new BigDecimal("12.00")), new BigDecimal(balance()));
		tab(main, MainActivity.TAB_HOME);
		// The menu row is refreshed after paying, so its count is awaited rather than read at
		// once.
		waitFor(() -> "0".equals(text(row(menu, 2), R.id.count_tv)));
	}

	@Test
	public void emptyCartThenARefusedCheckShowsTheReasonAndReloads() {
		home(CanteenServer.USER2, CanteenServer.PWD2); // balance 24.50
		openCart();
		// The empty view is a sibling of the pull-to-refresh list, under the same parent.
		assertEquals(View.VISIBLE, ((View) cartPtr.getParent()).findViewById(R.id.empty).getVisibility());
		tap(main.findViewById(R.id.car_pay));
		assertEquals("购物车无内容", toast());

		tab(main, MainActivity.TAB_HOME);
		choose(main, openSort(main, 1), 1, 10);
		addFromMenu(1, 1, 2); // 红烧排骨 22.00 x2
		openCart();
		assertEquals(1, rows(cart));
		tap(main.findViewById(R.id.car_checkAllView));
		tap(main.findViewById(R.id.car_pay));
		assertEquals("提示", text(dialog().getWindow().getDecorView(), R.id.customDl_title));
		// The refusal compares 2 × 22.00 = 44.00 with the 24.50 balance.
		assertEquals("余额不足：需支付￥44.00，账户余额￥24.50", text(dialog().getWindow().getDecorView(), R.id.customDl_msg));
		sure(dialog());
		// the cart is cleared and loaded again: the row comes back unchecked
		waitFor(() -> !cartPtr.isRefreshing() && rows(cart) == 1 && !checked(0));
		// The select-all box is cleared along with the row.
		assertFalse(((CheckBox) main.findViewById(R.id.car_checkAll)).isChecked());
	}
}
