/*
 * Places orders for the test users, then drives the order tab, an order's detail and
 * ZhuancanActivity in its transfer and return modes, checking lists, prices, dialogs and balances.
 * Orders are placed through order. Its strings name a dish, a count and a day offset, as
 * lunchOrdered's javadoc shows for "1202*2+1". A true first argument gives a delivered order, as
 * the 配送 on row 0 shows. orders switches main to the order tab and returns its pager's list, and
 * each test opens detail or transfer screens from there, coming back to MainActivity through the
 * success dialog.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.branofen.app.dialog.CustomDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.time.LocalDate;

import canteenserver.CanteenServer;

/**
 * My orders (TabOrder page 0), an order's detail, and transferring or returning dishes of an
 * order on ZhuancanActivity.
 */
public class OrderTest extends OrdersTestBase {
	/**
	 * LocalDate.toString gives the yyyy-MM-dd form that the order rows and the detail show.
	 */
	private static final String TOMORROW = LocalDate.now().plusDays(1).toString();

	private static PullToRefreshListView orders(MainActivity main) {
		Fragment tab = tab(main, MainActivity.TAB_ORDER);
		return ptr(tab, R.id.order_pager);
	}

	/** zhangsan's main screen with one lunch order for tomorrow: 红烧排骨 ×2, 宫保鸡丁 ×1. */
	private static MainActivity lunchOrdered() {
		MainActivity main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		// Two ribs at 22.00 and one 宫保鸡丁 at 15.00 come to 59.00 in all.
		order(false, "1202*2+1", "1201*1+1");
		return main;
	}

	@Test
	public void orderListPagesAndOpensDetail() {
		MainActivity main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		// Days 0 to 6 order dish 1104 and days 0 to 2 order dish 1403; with the delivered order
		// that makes 11 orders, one more than the first page of 10.
		for (int d = 0; d < 10; d++) {
			order(false, (d < 7 ? "1104*1+" + d : "1403*1+" + (d - 7)));
		}
		order(true, "1103*2+1");
		PullToRefreshListView ptr = orders(main);
		ListView list = rows(ptr, 10);
		// The delivered order, placed last, is row 0, and it offers both the transfer and the
		// cancel buttons.
		View row = row(list, 0);
		assertEquals("【早餐】第一食堂", text(row, R.id.itemOrder_title));
		assertEquals("配送", text(row, R.id.itemOrder_isneed));
		assertEquals("￥12.00", text(row, R.id.itemOrder_price));
		assertEquals("已下单", text(row, R.id.itemOrder_state));
		assertEquals(TOMORROW, text(row, R.id.itemOrder_date));
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemOrder_zhuancan).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemOrder_cancel).getVisibility());
		pullUp(ptr);
		// The pull up brings the eleventh order and shows the no-more footer.
		rows(ptr, 11);
		assertTrue(noMoreShown(ptr));

		list.performItemClick(null, 0, 0);
		OrderDetailActivity detail = loaded(next(main, OrderDetailActivity.class));
		assertEquals("10011", text(detail, R.id.orderDetail_orderID));
		assertEquals(TOMORROW, text(detail, R.id.orderDetail_date));
		// One line per dish: name, unit price times count, and the total 6.00 × 2 = 12.00.
		assertEquals("小笼包|￥6.00*2|￥12.00", lines(detail.findViewById(R.id.orderDetail_listView),
				R.id.itemOrderMenu_title, R.id.itemOrderMenu_price, R.id.itemOrderMenu_priceTotal));
		// The detail total keeps the 2 × (8.00 − 6.00) = 4.00 discount.
		assertEquals("￥12.00(已优惠:￥4.00)", text(detail, R.id.orderDetail_totalPrice));
		assertEquals("已下单*,消费成功", steps(detail));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ly_address).getVisibility());
		assertEquals("A座3层 研发部", text(detail, R.id.orderDetail_address));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetail_btnView).getVisibility());
	}

	@Test
	public void transferDishesThenOthersSeeThem() {
		MainActivity main = lunchOrdered();
		// The row's own transfer button opens ZhuancanActivity in transfer mode, with reason 1
		// chosen by default.
		tap(shown(rows(orders(main), 1), 0).findViewById(R.id.itemOrder_zhuancan));
		ZhuancanActivity zhuancan = loaded(opened(main, ZhuancanActivity.class));
		assertEquals("转餐", title(zhuancan));
		assertEquals(R.id.zhuancan_reason1, ((RadioGroup) zhuancan.findViewById(R.id.zhuancan_radioGroup))
				.getCheckedRadioButtonId());
		ListView dishes = zhuancan.findViewById(R.id.zhuancan_list);
		assertEquals("红烧排骨|￥22.00*2\n宫保鸡丁|￥15.00*1", lines(dishes, R.id.itemZhuancan_title, R.id.itemZhuancan_att));
		// Clicking a dish row takes all of its portions: 2 ribs at 22.00 make 44.00.
		dishes.performItemClick(shown(dishes, 0), 0, 0);
		assertEquals("2", count(shown(dishes, 0)));
		assertEquals("￥44.00", text(zhuancan, R.id.zhuancan_price));
		click(zhuancan, R.id.zhuancan_btn);
		CustomDialog done = dialog();
		assertEquals("操作成功!/转让的菜品被领取后，退换的金额将返还到您账户中!", dialogText(done));
		sure(done);
		next(zhuancan, MainActivity.class);

		// lisi's transfer tab then offers the two ribs for lunch, as 剩余2份.
		MainActivity lisi = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		Fragment jiecan = tab(lisi, MainActivity.TAB_ZHUANCAN);
		tap(lisi.findViewById(R.id.zhuancan_lunch));
		View offered = row(rows(ptr(jiecan, R.id.zhuancan_pager), 1), 0);
		assertEquals("红烧排骨", text(offered, R.id.itemMenu_title));
		assertEquals("剩余2份", text(offered, R.id.itemMenu_stock));
	}

	@Test
	public void returnDishesRefundsBalance() {
		MainActivity main = lunchOrdered();
		// The balance starts at 170.50; returning everything refunds 59.00, so it ends at 229.50.
		assertEquals("170.50", balance());
		PullToRefreshListView ptr = orders(main);
		rows(ptr, 1).performItemClick(null, 0, 0);
		OrderDetailActivity detail = loaded(opened(main, OrderDetailActivity.class));
		click(detail, R.id.orderDetail_cancel);
		ZhuancanActivity back = loaded(opened(detail, ZhuancanActivity.class));
		assertEquals("退餐", title(back));
		assertEquals("确认退餐", text(back, R.id.zhuancan_btn));
		assertEquals("全部退餐", text(back, R.id.zhuancan_checkAllTv));
		// Return mode hides the reason choice and relabels the button and select-all text.
		assertEquals(View.GONE, back.findViewById(R.id.zhuancai_reasonView).getVisibility());
		click(back, R.id.zhuancan_btn);
		// Confirming with nothing chosen is refused.
		assertEquals("请选择要退餐的菜品", toast());
		click(back, R.id.zhuancan_checkAllView);
		// Select all chooses every portion: 2 × 22.00 + 15.00 = 59.00.
		assertEquals("￥59.00", text(back, R.id.zhuancan_price));
		click(back, R.id.zhuancan_btn);
		CustomDialog done = dialog();
		assertEquals("操作成功!/退餐成功！", dialogText(done));
		sure(done);
		next(back, MainActivity.class);
		assertEquals("229.50", balance());

		// The pull down reloads the list, so the row shows the returned state and no cancel
		// button.
		View row = row(pullDown(ptr), 0);
		assertEquals("已退餐", text(row, R.id.itemOrder_state));
		assertEquals(View.GONE, row.findViewById(R.id.itemOrder_cancel).getVisibility());
		ptr.getRefreshableView().performItemClick(null, 0, 0);
		detail = loaded(opened(main, OrderDetailActivity.class));
		assertEquals("预定成功,已退餐*", steps(detail));
		// The returned order totals 0.00 and shows no action buttons.
		assertEquals("￥0.00", text(detail, R.id.orderDetail_totalPrice));
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_btnView).getVisibility());
	}

	/**
	 * ZhuancanActivity's rules: nothing chosen is refused; reason 3 sends the typed remark; the
	 * chosen counts go as "menuId-count,…" (the record then lists exactly those portions).
	 */
	@Test
	public void transferChecksRemarkAndChosenCounts() {
		MainActivity main = lunchOrdered();
		rows(orders(main), 1).performItemClick(null, 0, 0);
		OrderDetailActivity detail = loaded(opened(main, OrderDetailActivity.class));
		click(detail, R.id.orderDetail_zhuancan);
		ZhuancanActivity zhuancan = loaded(opened(detail, ZhuancanActivity.class));
		click(zhuancan, R.id.zhuancan_btn);
		assertEquals("请选择要转餐的菜品", toast());

		tap(zhuancan.findViewById(R.id.zhuancan_reason3));
		// Reason 3 reveals the remark box, whose text is sent with the transfer.
		assertEquals(View.VISIBLE, zhuancan.findViewById(R.id.zhuancan_remark).getVisibility());
		type(zhuancan, R.id.zhuancan_remark, "出差");
		ListView dishes = zhuancan.findViewById(R.id.zhuancan_list);
		// One plus on each row chooses one portion of each; with every row chosen the select-all
		// box turns on, and 22.00 + 15.00 = 37.00.
		tap(shown(dishes, 0).findViewById(R.id.count_plus));
		tap(shown(dishes, 1).findViewById(R.id.count_plus));
		assertTrue(((CheckBox) zhuancan.findViewById(R.id.zhuancan_checkAll)).isChecked());
		assertEquals("￥37.00", text(zhuancan, R.id.zhuancan_price));
		click(zhuancan, R.id.zhuancan_btn);
		sure(dialog());
		next(zhuancan, MainActivity.class);

		Fragment tab = tab(main, MainActivity.TAB_ORDER);
		// Switches the order tab's pager to the transfer records, where the new record is the only
		// row.
		tap(main.findViewById(R.id.order_zhuancan));
		rows(ptr(tab, R.id.order_pager), 1).performItemClick(null, 0, 0);
		ZhuancanOrderDetailActivity record = loaded(opened(main, ZhuancanOrderDetailActivity.class));
		// The record lists the one portion of each dish that was chosen, not the ribs' full count
		// of 2.
		assertEquals("红烧排骨|￥22.00*1\n宫保鸡丁|￥15.00*1", lines(record.findViewById(R.id.orderDetail_listView),
				R.id.itemOrderMenu_title, R.id.itemOrderMenu_price));
		assertEquals("出差", text(record, R.id.orderDetail_reason));
	}
}
