/*
 * Drives the transfer-records page as zhangsan and lisi. Orders and offers are set up through the
 * users' own requests, not the screens; then the page's list, its paging and the record detail
 * screen are read back. records() switches the order tab to its transfer page and returns that
 * page's pull-to-refresh list, which rows() waits on until loading stops and the expected count
 * shows. Cancelling is checked both from a row's delete button and from the detail screen, each
 * followed by a pull-down reload.
 */
package com.branofen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.branofen.app.bean.MenuResult;
import com.branofen.app.dialog.CustomDialog;
import com.branofen.app.request.CarRequest;
import com.branofen.app.request.MenuRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import canteenserver.CanteenServer;

/**
 * My transfer records (TabOrder page 1): paging, a record's detail, the taker's "接餐" record,
 * and cancelling an application.
 */
public class TransferRecordTest extends OrdersTestBase {

	/**
	 * The tap switches the pager to the transfer page before ptr() reads the current page, so the
	 * two calls must stay in this order.
	 */
	private static PullToRefreshListView records(MainActivity main) {
		Fragment tab = tab(main, MainActivity.TAB_ORDER);
		tap(main.findViewById(R.id.order_zhuancan));
		return ptr(tab, R.id.order_pager);
	}

	@Test
	public void recordListPagesAndOpensDetail() {
		MainActivity main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		order(false, "1104*11+1");
		String orderId = orderIds().get(0);
		// Eleven offers of one portion each give eleven records, one more than the first page of
		// 10, so pulling up must add exactly one row and then show that nothing more remains.
		for (int i = 0; i < 11; i++) {
			offer(orderId, "1104-1");
		}
		PullToRefreshListView ptr = records(main);
		ListView list = rows(ptr, 10);
		// Row 0 is the newest record, an unsettled offer of one portion of menu 1104 priced ￥1.00,
		// still open for cancelling.
		View row = row(list, 0);
		assertEquals("未结算", text(row, R.id.itemOrder_state));
		assertEquals("【早餐】第一食堂", text(row, R.id.itemOrder_title));
		assertEquals("转餐", text(row, R.id.itemOrder_type));
		assertEquals("￥1.00", text(row, R.id.itemOrder_price));
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemOrder_isdel).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemOrder_del).getVisibility());
		pullUp(ptr);
		rows(ptr, 11);
		assertTrue(noMoreShown(ptr));

		list.performItemClick(null, 0, 0);
		ZhuancanOrderDetailActivity detail = loaded(opened(main, ZhuancanOrderDetailActivity.class));
		assertEquals("20011", text(detail, R.id.orderDetail_orderID));
		assertEquals("茶叶蛋|￥1.00*1", lines(detail.findViewById(R.id.orderDetail_listView),
				R.id.itemOrderMenu_title, R.id.itemOrderMenu_price));
		assertEquals("￥1.00", text(detail, R.id.orderDetail_totalPrice));
		assertEquals("临时有事", text(detail, R.id.orderDetail_reason));
		// The star marks the highlighted step: an unsettled record highlights the first of its two
		// steps, and nothing has been refunded yet.
		assertEquals("未结算*,已结算", steps(detail));
		assertEquals("￥0.00", text(detail, R.id.orderDetail_returnAmount));
		assertEquals("未退款", text(detail, R.id.orderDetail_tuikuanState));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.orderDetail_del).getVisibility());
	}

	/** lisi takes zhangsan's offered dish: lisi's "接餐" record, zhangsan's record settled and refunded. */
	@Test
	public void takenDishesShowOnBothRecords() {
		// zhangsan's session places the order and the offer; enterMain then logs lisi in, so the
		// calls below run as lisi.
		login(CanteenServer.USER1, CanteenServer.PWD1);
		order(false, "1202*1+1");
		offer(orderIds().get(0), "1202-1");
		MainActivity lisi = enterMain(CanteenServer.USER2, CanteenServer.PWD2, 0);
		Context c = RuntimeEnvironment.getApplication();
		// lisi finds the offered dish, puts one portion of it in the transfer cart and commits
		// that cart row, all through requests rather than screens.
		MenuResult offered = call(l -> MenuRequest.getChangeMenuList(c, "r2", 1, 10, l));
		call(l -> CarRequest.addCar4Zhuancan(c, "1202", offered.menuList.get(0).changeId, 1, l));
		MenuResult cart = call(l -> CarRequest.getCarList(c, 1, 10, 1, l));
		call(l -> CarRequest.commit(c, cart.menuList.get(0).ID, 1, false, "-1", l));

		ListView list = rows(records(lisi), 1);
		View row = row(list, 0);
		assertEquals("接餐", text(row, R.id.itemOrder_type));
		assertEquals("已结算", text(row, R.id.itemOrder_state));
		// A taken record is settled at once and has no cancel button; its detail hides the
		// transfer block and stars the second step.
		assertEquals(View.GONE, row.findViewById(R.id.itemOrder_del).getVisibility());
		list.performItemClick(null, 0, 0);
		ZhuancanOrderDetailActivity detail = loaded(opened(lisi, ZhuancanOrderDetailActivity.class));
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_zhuancanView).getVisibility());
		assertEquals("未结算,已结算*", steps(detail));

		MainActivity zhangsan = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		list = rows(records(zhangsan), 1);
		assertEquals("已结算", text(row(list, 0), R.id.itemOrder_state));
		list.performItemClick(null, 0, 0);
		detail = loaded(opened(zhangsan, ZhuancanOrderDetailActivity.class));
		// The refund equals the one taken portion of dish 1202, whose price the transfer tab lists
		// as ￥22.00.
		assertEquals("￥22.00", text(detail, R.id.orderDetail_returnAmount));
		assertEquals("已退款", text(detail, R.id.orderDetail_tuikuanState));
		assertEquals(View.GONE, detail.findViewById(R.id.orderDetail_del).getVisibility());
	}

	@Test
	public void cancelApplicationFromListOrDetail() {
		MainActivity main = enterMain(CanteenServer.USER1, CanteenServer.PWD1, 0);
		order(false, "1202*2+1");
		String orderId = orderIds().get(0);
		offer(orderId, "1202-1");
		offer(orderId, "1202-1");
		PullToRefreshListView ptr = records(main);
		// Two offers of the same dish make two records; the first row's delete button asks for
		// confirmation before cancelling.
		tap(row(rows(ptr, 2), 0).findViewById(R.id.itemOrder_del));
		CustomDialog ask = dialog();
		assertEquals("提示/确认取消转餐申请?", dialogText(ask));
		sure(ask);
		waitFor(() -> "转餐申请成功".equals(toast()));
		// Pulling down makes the new state come from a fresh load rather than from the row drawn
		// before the cancel.
		View row = row(pullDown(ptr), 0);
		assertEquals("已撤销", text(row, R.id.itemOrder_isdel));
		assertEquals(View.GONE, row.findViewById(R.id.itemOrder_del).getVisibility());

		// The second record is cancelled from its detail screen instead, which closes after
		// success; the reload then marks it as withdrawn as well.
		ptr.getRefreshableView().performItemClick(null, 1, 1);
		ZhuancanOrderDetailActivity detail = loaded(opened(main, ZhuancanOrderDetailActivity.class));
		click(detail, R.id.orderDetail_del);
		sure(dialog());
		waitFor(detail::isFinishing);
		assertEquals("转餐申请成功", toast());
		assertEquals("已撤销", text(row(pullDown(ptr), 1), R.id.itemOrder_isdel));
	}
}
