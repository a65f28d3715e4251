/*
 * Exercises the transfer tab, where lisi sees dishes zhangsan offered, and the transfer cart on
 * page 1 of the cart tab. Each test first runs offeredByZhangsan, then enterMain logs lisi in on
 * the first canteen. Dishes are added from a tab row, from the dish detail screen or through
 * requests, and the cart, its total, payment, refusals and reloads are read back. shown() is used
 * where a stepper is tapped, since only the laid-out child updates, while row() builds a fresh
 * view from the adapter.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.branofen.app.bean.ZhuancanOrderResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.request.OrderRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

import canteenserver.CanteenServer;

/**
 * The transfer tab (dishes others offered, per meal) and the transfer cart (TabCar page 1):
 * zhangsan offers dishes of his orders, lisi takes them.
 */
public class TransferTabTest extends OrdersTestBase {

	/** zhangsan orders lunch in both canteens and offers the dishes. */
	private static void offeredByZhangsan() {
		// Both lunch dishes are ordered in one go. orderIds() lists newest first, so index 1 is
		// the first-canteen order with 1202 and index 0 the second-canteen one with 2201.
		login(CanteenServer.USER1, CanteenServer.PWD1);
		order(false, "1202*2+1", "2201*1+1");
		List<String> ids = orderIds();
		offer(ids.get(1), "1202-2");
		offer(ids.get(0), "2201-1");
	}

	/**
	 * Switches the transfer tab to its lunch page and waits until that page holds n rows.
	 */
	private static ListView lunchPage(MainActivity main, int n) {
		Fragment jiecan = tab(main, MainActivity.TAB_ZHUANCAN);
		tap(main.findViewById(R.id.zhuancan_lunch));
		return rows(ptr(jiecan, R.id.zhuancan_pager), n);
	}

	@Test
	public void showsOffersPerMealAndReloadsOnCanteenChange() {
		offeredByZhangsan();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		Fragment jiecan = tab(main, MainActivity.TAB_ZHUANCAN);
		// The page the tab opens on holds no offers here, so its list is empty and the empty view
		// shows.
		rows(ptr(jiecan, R.id.zhuancan_pager), 0);
		assertEquals(View.VISIBLE, jiecan.getView().findViewById(R.id.empty).getVisibility());

		ListView lunch = lunchPage(main, 1);
		View row = row(lunch, 0);
		assertEquals("红烧排骨", text(row, R.id.itemMenu_title));
		assertEquals("￥22.00", text(row, R.id.itemMenu_price));
		// Two portions remain because zhangsan offered "1202-2".
		assertEquals("剩余2份", text(row, R.id.itemMenu_stock));

		// The other canteen, chosen from the home tab's title.
		tab(main, MainActivity.TAB_HOME);
		// The home tab's title opens the canteen list for a result; picking item 1 and delivering
		// the result moves to the second canteen, and the transfer tab must reload by itself.
		click(main, R.id.title);
		MessActivity mess = nextForResult(main, MessActivity.class);
		ListView canteens = mess.findViewById(R.id.mess_listView);
		waitFor(() -> canteens.getAdapter() != null);
		canteens.performItemClick(null, 1, 1);
		deliverResult(main, mess);

		PullToRefreshListView ptr = ptr(tab(main, MainActivity.TAB_ZHUANCAN), R.id.zhuancan_pager);
		// The dish name is checked as well as the count, because the first canteen's list also
		// holds one row.
		waitFor(() -> !ptr.isRefreshing() && ptr.getRefreshableView().getCount() == 1
				&& "黄焖鸡米饭".equals(text(row(ptr.getRefreshableView(), 0), R.id.itemMenu_title)));
		assertEquals("剩余1份", text(row(ptr.getRefreshableView(), 0), R.id.itemMenu_stock));
	}

	@Test
	public void addFromRowThenSettleTransferCart() {
		offeredByZhangsan();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		View row = shown(lunchPage(main, 1), 0);
		tap(row.findViewById(R.id.count_plus));
		waitFor(() -> "加入购物车成功".equals(toast()));
		assertEquals("1", count(row));

		tab(main, MainActivity.TAB_CAR);
		// Delivery is chosen on the ordering cart while no address exists; the transfer cart must
		// still keep the address block hidden.
		tap(main.findViewById(R.id.rb_sendAddress)); // delivery chosen on the ordering cart, no address
		View item = shown(rows(transferCart(main), 1), 0);
		assertEquals("【午餐】第一食堂", text(item, R.id.itemCar_title));
		assertEquals("红烧排骨", text(item, R.id.itemCar_name));
		assertEquals("1", count(item));
		assertEquals(View.GONE, main.findViewById(R.id.ll_address_parent).getVisibility());
		// The row is checked asynchronously, so the total is read only after the box shows as
		// checked.
		tap(item.findViewById(R.id.itemCar_checkView));
		CheckBox check = item.findViewById(R.id.itemCar_check);
		waitFor(check::isChecked);
		assertEquals("￥22.00", text(main.findViewById(R.id.car_pay).getRootView(), R.id.car_price));

		click(main, R.id.car_pay);
		CustomDialog confirm = dialog();
		assertEquals("确认支付￥22.00?", text(confirm.getWindow().getDecorView(), R.id.customDl_msg));
		sure(confirm);
		assertEquals("支付成功！/您预订的菜品已经成功提交！", dialogText(dialog()));
		assertEquals(0, transferCart(main).getRefreshableView().getCount());
		// refusedSettle shows lisi's balance as ￥24.50; paying ￥22.00 leaves 24.50 − 22.00 = 2.50.
		assertEquals("2.50", balance());
	}

	@Test
	public void refusedSettleShowsReasonAndReloadsCart() {
		offeredByZhangsan();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		View row = shown(lunchPage(main, 1), 0);
		tap(row.findViewById(R.id.count_plus));
		waitFor(() -> "1".equals(count(row)));
		// The second tap changes the count of the existing cart row; with both offered portions
		// now taken, the plus is disabled.
		tap(row.findViewById(R.id.count_plus));
		waitFor(() -> "成功修改数量".equals(toast()));
		assertEquals("2", count(row));
		assertFalse(row.findViewById(R.id.count_plus).isEnabled());

		PullToRefreshListView cart = transferCart(main);
		rows(cart, 1);
		// Two portions at ￥22.00 make ￥44.00, above the ￥24.50 balance, so the server refuses and
		// the dialog shows its reason.
		click(main, R.id.car_checkAllView);
		click(main, R.id.car_pay);
		sure(dialog());
		CustomDialog refused = dialog();
		assertEquals("提示/余额不足：需支付￥44.00，账户余额￥24.50", dialogText(refused));
		sure(refused);
		// After the refusal the cart reloads with nothing checked, neither the row nor select-all.
		View item = shown(rows(cart, 1), 0);
		assertFalse(((CheckBox) item.findViewById(R.id.itemCar_check)).isChecked());
		assertFalse(((CheckBox) main.findViewById(R.id.car_checkAll)).isChecked());
	}

	/** A 201 answer (the row is gone on the server: the offer was withdrawn) drops the cart row. */
	@Test
	public void answer201RemovesTransferCartRow() {
		offeredByZhangsan();
		// zhangsan's token is read before enterMain logs lisi in, so as() can later act for
		// zhangsan.
		String zhangsan = token();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		tap(shown(lunchPage(main, 1), 0).findViewById(R.id.count_plus));
		waitFor(() -> "加入购物车成功".equals(toast()));
		PullToRefreshListView cart = transferCart(main);
		View item = shown(rows(cart, 1), 0);

		// As zhangsan, his first-canteen record is found among his transfer records and cancelled,
		// so lisi's cart row now refers to a withdrawn offer.
		as(zhangsan, () -> {
			ZhuancanOrderResult records = call(l -> OrderRequest.getZhuancanOrderList(main, 1, 10, l));
			String id = records.orderList.stream().filter(r -> "第一食堂".equals(r.mess)).findFirst().get().changeID;
			call(l -> OrderRequest.cancelZhuancan(main, id, l));
		});
		// Any change to that row now gets the 201 answer; one minus tap is enough for the row to
		// be dropped without a reload.
		tap(item.findViewById(R.id.count_minus));
		waitFor(() -> "购物车中没有该菜品".equals(toast()));
		assertEquals(0, cart.getRefreshableView().getCount());
	}

	/**
	 * The dish detail screen, opened from a transfer-tab row or a transfer-cart row: its stepper
	 * changes the count through ZhuancanCarManager and returns result 2; the list that opened it
	 * then redraws from that manager's row.
	 */
	@Test
	public void detailScreenChangesReachTheLists() {
		offeredByZhangsan();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		ListView lunch = lunchPage(main, 1);
		lunch.performItemClick(null, 0, 0);
		// The started intent carries the transfer flag for a tab row here and the cart flag for a
		// cart row below.
		assertTrue(shadowOf(main).peekNextStartedActivityForResult().intent
				.getBooleanExtra(MenuDetailActivity.EXTRA_ZHUANCAN, false));
		MenuDetailActivity detail = loaded(nextForResult(main, MenuDetailActivity.class));
		assertEquals("红烧排骨", text(detail, R.id.detail_title));
		tap(detail.findViewById(R.id.detail_count).findViewById(R.id.count_plus));
		waitFor(() -> "加入购物车成功".equals(toast()));
		// The stepper sets result code 2, which the opening list acts on once deliverResult hands
		// the result back.
		assertEquals(2, shadowOf(detail).getResultCode());
		tap(detail.findViewById(R.id.detail_back));
		deliverResult(main, detail);
		assertEquals("1", count(shown(lunch, 0)));

		PullToRefreshListView cart = transferCart(main);
		rows(cart, 1).performItemClick(null, 0, 0);
		assertTrue(shadowOf(main).peekNextStartedActivityForResult().intent
				.getBooleanExtra(MenuDetailActivity.EXTRA_ISCAR, false));
		detail = loaded(nextForResult(main, MenuDetailActivity.class));
		tap(detail.findViewById(R.id.detail_count).findViewById(R.id.count_minus));
		waitFor(() -> "成功移出购物车".equals(toast()));
		tap(detail.findViewById(R.id.detail_back));
		deliverResult(main, detail);
		// Removing the only portion from the detail screen empties the transfer cart once the
		// result is delivered.
		assertEquals(0, cart.getRefreshableView().getCount());
	}

	/** Loading the transfer cart leaves the ordering cart's reload to the ordering page. */
	@Test
	public void transferCartLoadKeepsOrderingCartReload() {
		offeredByZhangsan();
		MainActivity main = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		// The transfer cart loads first while still empty; switching to the ordering page later
		// must still fetch that page's own cart.
		rows(transferCart(main), 0);
		Fragment home = tab(main, MainActivity.TAB_HOME);
		ListView menu = ((PullToRefreshListView) home.getView().findViewById(R.id.home_ptrView)).getRefreshableView();
		waitFor(() -> menu.getAdapter().getCount() > menu.getHeaderViewsCount());
		// One home-menu dish goes to the ordering cart and one offered dish to the transfer cart,
		// so each cart page should hold exactly one row.
		tap(row(menu, menu.getHeaderViewsCount()).findViewById(R.id.count_plus));
		waitFor(() -> "加入购物车成功".equals(toast()));
		View offered = shown(lunchPage(main, 1), 0);
		tap(offered.findViewById(R.id.count_plus));
		waitFor(() -> "1".equals(count(offered)));

		rows(transferCart(main), 1);
		tap(main.findViewById(R.id.car_dingcan));
		rows(ptr(tab(main, MainActivity.TAB_CAR), R.id.car_pager), 1);
	}
}
