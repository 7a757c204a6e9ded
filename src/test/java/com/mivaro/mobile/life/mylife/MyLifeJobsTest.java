package com.mivaro.mobile.life.mylife;

import static com.mivaro.mobile.life.host.Screens.alert;
import static com.mivaro.mobile.life.host.Screens.awaitAlert;
import static com.mivaro.mobile.life.host.Screens.awaitToast;
import static com.mivaro.mobile.life.host.Screens.click;
import static com.mivaro.mobile.life.host.Screens.confirm;
import static com.mivaro.mobile.life.host.Screens.dataRows;
import static com.mivaro.mobile.life.host.Screens.idle;
import static com.mivaro.mobile.life.host.Screens.open;
import static com.mivaro.mobile.life.host.Screens.payWithUnionPay;
import static com.mivaro.mobile.life.host.Screens.pullDown;
import static com.mivaro.mobile.life.host.Screens.rows;
import static com.mivaro.mobile.life.host.Screens.scrollToEnd;
import static com.mivaro.mobile.life.host.Screens.serverLines;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.host.Screens;
import com.mivaro.mobile.life.logical.commercial.AddCommercialCommentProcessor;
import com.mivaro.mobile.life.logical.commercial.CommercialServiceCommentProcessor;
import com.mivaro.mobile.life.logical.commercial.CouponCollectionProcessor;
import com.mivaro.mobile.life.logical.groupbuy.OrderFormProcessor;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponDetailActivity;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.groupbuy.PaySelectActivity;
import com.mivaro.mobile.life.ui.mylife.MyLifeActivity;
import com.mivaro.mobile.life.ui.mylife.MyReviewActivity;
import com.mivaro.mobile.life.ui.mylife.MyTidingsActivity;
import com.mivaro.mobile.life.ui.mylife.MyVoucherActivity;
import com.mivaro.mobile.life.ui.mylife.VoucherDetailActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.MyOrderActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.OrderDetailActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.OrderItemDetailActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.OrderVoucherListActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.RefundSelectVoucherActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.ToRefundActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.adapter.OrderListAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.GroupBuys;

/**
 * The personal centre's jobs from the app's start, through its own screens, against the
 * stand-in server, for the test user and its orders in stubs/standin-data.json ("orders",
 * 500000000001-014, placed in 2024); then which order statuses show which buttons, and the refund
 * choices. Orders a job changes are placed by the test through the app's own order request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class MyLifeJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/**
	 * The test user's logon name, also passed as the last order parameter in placeOrder.
	 */
	private static final String ACCOUNT = "13800000000";
	/** 老码头火锅 双人套餐, 128.00, refund promised. */
	private static final String HOT_POT = "00000000012001";

	/**
	 * Logging on after the tab has shown updates it only once the tab is left and shown again,
	 * which is why comeBack runs between the two halves.
	 */
	@Test
	public void headerForALoggedOutAndALoggedInUser() {
		// The logon state is static: a process that starts anew has no user.
		SuningLifeApplication.getInstance().setLoginStatus(false);
		SuningTabActivity tabs = AppHost.tabs();
		MyLifeActivity myLife = tab(tabs, SuningTabActivity.PERSONAL_CENTER_TAB);
		assertEquals(View.VISIBLE, header(R.id.myLifeNoLogon).getVisibility());
		assertEquals(View.GONE, header(R.id.myLifeLogon).getVisibility());
		assertEquals(View.GONE, myLife.findViewById(R.id.btn_filter_right_shutdown).getVisibility());
		// Logged out, the row's unpaid badge stays hidden, so unpaid() would read -1 here.
		assertEquals(View.GONE, row(myLife).findViewById(R.id.persion_center_wait_pay).getVisibility());

		AppHost.logOn(ACCOUNT, "test1234");
		// Switching to Home and back shows the personal centre anew, which is when the header is
		// rebuilt for the logged-on user.
		comeBack(tabs);
		assertEquals(View.VISIBLE, header(R.id.myLifeLogon).getVisibility());
		assertEquals(View.GONE, header(R.id.myLifeNoLogon).getVisibility());
		assertEquals("测试会员", ((TextView) header(R.id.persion_center_builder_lee)).getText().toString());
		assertEquals(View.VISIBLE, myLife.findViewById(R.id.btn_filter_right_shutdown).getVisibility());
	}

	@Test
	public void unpaidCountRefreshedOnResumeAndByPullingDown() {
		SuningTabActivity tabs = AppHost.tabs();
		MyLifeActivity myLife = personalCentre(tabs);
		// The starting count is read rather than fixed, because the server may already hold more
		// unpaid orders than the data file's.
		int before = unpaid(myLife);
		assertTrue("the data file's unpaid orders", before >= 2);
		placeOrder(HOT_POT, 1);
		comeBack(tabs);
		// placeOrder changes only the server; the badge shows before + 1 only after the tab
		// reloads, which happens on comeBack and completes asynchronously.
		waitFor("one more unpaid", () -> unpaid(myLife) == before + 1);

		placeOrder(HOT_POT, 1);
		// Pulling the list down reloads the count without leaving the tab.
		pullDown((ListView) myLife.findViewById(R.id.listViewPro));
		waitFor("two more unpaid", () -> unpaid(myLife) == before + 2);
	}

	@Test
	public void myOrdersWithStatusFilterAndPaging() {
		MyOrderActivity orders = myOrders(personalCentre());
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		// The first load brings 12 data rows, so the data file's 14 orders need a second page.
		assertEquals("a page", 12, dataRows(rows));
		// The newest first: the data file's oldest order comes last.
		showOrder(rows, "500000000001");
		assertEquals("500000000001", orderIds(rows).get(dataRows(rows) - 1));

		// Positions follow R.array.orderFilter: 5 gives the closed orders, and 1 the unpaid ones
		// at 606.
		filter(orders, 5);
		// The list reloads asynchronously after the filter, so the ids are polled until the closed
		// orders alone remain, newest first.
		waitFor("the closed orders", () -> orderIds(rows).toString().equals("[500000000011, 500000000005]"));
		assertEquals("山西路美容SPA 面部深层护理", rows(rows, R.id.orderNameTxt).get(0));
		assertEquals("2024-05-02 10:30:00", rows(rows, R.id.orderTimeTxt).get(0));
		assertEquals("￥168.00", rows(rows, R.id.orderPriceTxt).get(0));
		assertEquals("已关闭", rows(rows, R.id.orderStateTxt).get(1));
		filter(orders, 1);
		waitFor("the unpaid orders", () -> orderIds(rows).contains("500000000003"));
		assertTrue(rows(rows, R.id.orderStateTxt).stream().allMatch("待付款"::equals));
	}

	@Test
	public void orderDetail() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000007").get();
		assertEquals("洁净洗衣 衣物干洗5件", text(detail, R.id.tvPdtName));
		assertEquals("￥49.00", text(detail, R.id.tvPrice));
		assertEquals("×3", text(detail, R.id.tvQuantity));
		// The amount is the unit price times the quantity: 49.00 × 3 = 147.00.
		assertEquals("￥147.00", text(detail, R.id.tvAmount));
		assertEquals("2024-04-06", text(detail, R.id.tvDate));
		// A paid order with vouchers still valid offers a refund, its vouchers and its details.
		assertEquals("[refund, vouchers, details]", shown(detail).toString());
	}

	@Test
	public void cancelAnUnpaidOrder() {
		MyLifeActivity myLife = personalCentre();
		String orderId = placeOrder(HOT_POT, 1);
		OrderDetailActivity detail = openOrder(myOrders(myLife), orderId).get();
		// A second detail screen of the same order is opened now, while it is still unpaid, so it
		// keeps its cancel button after the first screen cancels.
		OrderDetailActivity stale = openOrder(myOrders(myLife), orderId).get();
		assertEquals("[cancel, pay, details]", shown(detail).toString());
		detail.findViewById(R.id.btnCancelOrder).performClick();
		confirm(detail.getString(R.string.sure));
		awaitToast(detail.getString(R.string.cancelOrderSuc));
		// Once cancelled, only the details row is left; the screen updates asynchronously after
		// the toast.
		waitFor("the cancelled order", () -> shown(detail).toString().equals("[details]"));
		// Exactly one cancel reaches the server, and the stale screen's try below must not add a
		// second.
		assertEquals(1, serverLines("order " + orderId + " cancelled"));

		// A second screen of the order, opened before: the server refuses, and so does the screen.
		stale.findViewById(R.id.btnCancelOrder).performClick();
		confirm(stale.getString(R.string.sure));
		awaitToast(stale.getString(R.string.cancelOrderFail));
	}

	@Test
	public void payAnUnpaidOrder() {
		MyLifeActivity myLife = personalCentre();
		String orderId = placeOrder(HOT_POT, 2);
		OrderDetailActivity detail = openOrder(myOrders(myLife), orderId).get();
		detail.findViewById(R.id.btnPay).performClick();
		// Runs the pending tasks so that the pay screen's start is recorded before open() looks
		// for it.
		idle();
		PaySelectActivity pay = open(detail, PaySelectActivity.class).get();
		// Two of the 128.00 set give an amount of 256.00, handed over as text.
		assertEquals("256.00", pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_AMOUNT));
		// The pay screen first loads the account status under a progress dialog; paying before it
		// closes would race that load.
		waitFor("the account status", () -> !ShadowDialog.getLatestDialog().isShowing());
		payWithUnionPay(pay, true);
		// The success dialog's "查看订单" button opens the paid order's detail, which loaded() waits
		// for.
		confirm("查看订单");
		OrderDetailActivity paid = loaded(open(pay, OrderDetailActivity.class), orderId).get();
		assertEquals("[refund, vouchers, details]", shown(paid).toString());
	}

	@Test
	public void anOrdersVouchers() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000001").get();
		detail.findViewById(R.id.tvCouponDetail).performClick();
		OrderVoucherListActivity vouchers = (OrderVoucherListActivity) AppHost.follow(detail);
		ListView rows = (ListView) vouchers.findViewById(android.R.id.list);
		assertEquals(2, rows.getCount());
		// Voucher codes are twelve digits, so the title is checked by its form rather than its
		// value.
		assertTrue(rows(rows, R.id.title).get(0).matches("\\d{12}"));
		assertEquals("2024-03-02至2030-12-31", rows(rows, R.id.content).get(0));
		assertEquals("[已使用, 已生效]", rows(rows, R.id.quantity).toString());
	}

	@Test
	public void anOrderItemsDetails() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000001").get();
		detail.findViewById(R.id.tvOrderOtherDetail).performClick();
		OrderItemDetailActivity item = (OrderItemDetailActivity) AppHost.follow(detail);
		assertEquals("老码头火锅 双人套餐", text(item, R.id.tvPdtName));
		// Description and tips are loaded into the web views as HTML data, so the data last loaded
		// is searched for text from the data file.
		assertTrue(shadowOf((WebView) item.findViewById(R.id.wvDescription)).getLastLoadDataWithBaseURL().data.contains("精品肥牛1份"));
		assertTrue(shadowOf((WebView) item.findViewById(R.id.wvTips)).getLastLoadDataWithBaseURL().data.contains("两店通用"));
	}

	@Test
	public void refundChosenVouchersWithAReason() {
		MyLifeActivity myLife = personalCentre();
		String orderId = placeOrder(HOT_POT, 3);
		GroupBuys.markPaid(orderId);
		ActivityController<OrderDetailActivity> detail = openOrder(myOrders(myLife), orderId);
		detail.get().findViewById(R.id.btnRefund).performClick();
		RefundSelectVoucherActivity select = (RefundSelectVoucherActivity) AppHost.follow(detail.get());
		ListView vouchers = (ListView) select.findViewById(android.R.id.list);
		// Rows 0 and 2 of the order's three vouchers are ticked; the server log at 702 names them
		// by the order id plus 01 and 03.
		tick(vouchers, 0);
		tick(vouchers, 2);
		select.findViewById(R.id.btnRefund).performClick();
		// The start intent is kept before follow() takes the screen, so that receiveResult at 700
		// can hand the refund screen's result back to the select screen, which Robolectric does
		// not do by itself.
		Intent toRefund = shadowOf((Activity) select).peekNextStartedActivity();
		ToRefundActivity refund = (ToRefundActivity) AppHost.follow(select);
		assertEquals("2", text(refund, R.id.tvSingleRefundQuantity));
		// Two vouchers of 128.00 each give 256.00.
		assertEquals("256.00元", text(refund, R.id.tvSingleRefundAmount));
		// This reason reaches the server as code 1005.
		refund.findViewById(R.id.chkItemNoTime).performClick();
		refund.findViewById(R.id.btnRefund).performClick();
		awaitAlert(refund.getString(R.string.refundSuccess));
		// Only the alert's positive button finishes the refund screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		assertTrue(refund.isFinishing());
		// Delivering the result is what makes the select screen finish as well.
		shadowOf((Activity) select).receiveResult(toRefund, shadowOf((Activity) refund).getResultCode(), null);
		assertTrue(select.isFinishing());
		assertEquals(1, serverLines("refund of order " + orderId + ": vouchers " + orderId + "01," + orderId + "03, reason 1005"));

		// Back on the order: no refund any more, two of its vouchers wait for their refund.
		detail.pause().resume();
		waitFor("the refunded order", () -> shown(detail.get()).toString().equals("[vouchers, details]"));
		detail.get().findViewById(R.id.tvCouponDetail).performClick();
		ListView rows = (ListView) AppHost.follow(detail.get()).findViewById(android.R.id.list);
		// The two refunded vouchers, 01 and 03, now wait for their refund; 02 is still valid.
		assertEquals("[待退款, 已生效, 待退款]", rows(rows, R.id.quantity).toString());
	}

	@Test
	public void myVouchersWithFilterAndRefresh() {
		MyVoucherActivity mine = usedVouchers(personalCentre());
		ListView rows = (ListView) mine.findViewById(R.id.my_voucher_list);
		// The used filter leaves the data file's three used vouchers.
		assertEquals("[快拍摄影工作室 个人写真套餐, 洁净洗衣 衣物干洗5件, 老码头火锅 双人套餐]", rows(rows, R.id.voucher_name).toString());
		assertEquals("2030-12-31", rows(rows, R.id.vouche_date).get(1));

		// The request count is read first, so the wait below proves that the pull made a new
		// request and did not just keep the old rows.
		int loads = serverLines("groupbuy/myCouponList.json");
		pullDown(rows);
		waitFor("the refresh", () -> serverLines("groupbuy/myCouponList.json") == loads + 1 && dataRows(rows) == 3);
	}

	@Test
	public void myVouchersAfterTheScreenTurns() {
		MyLifeActivity myLife = personalCentre();
		row(myLife).findViewById(R.id.persion_center_my_card).performClick();
		// recreate() rebuilds the screen as a rotation would, and the filter must still work on
		// the new instance.
		MyVoucherActivity mine = open(myLife, MyVoucherActivity.class).recreate().get();
		ListView rows = (ListView) mine.findViewById(R.id.my_voucher_list);
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.selectUsed).performClick();
		waitFor("the used vouchers", () -> rows(rows, R.id.voucher_state).toString().equals("[已使用, 已使用, 已使用]"));
	}

	@Test
	public void voucherDetail() {
		MyVoucherActivity mine = usedVouchers(personalCentre());
		// Position 1 opens the voucher that rows() lists first at 716.
		click((ListView) mine.findViewById(R.id.my_voucher_list), 1);
		VoucherDetailActivity detail = (VoucherDetailActivity) AppHost.follow(mine);
		waitFor("the voucher", () -> text(detail, R.id.voucher_detial_name).length() > 0);
		assertEquals("快拍摄影工作室 个人写真套餐", text(detail, R.id.voucher_detial_name));
		assertEquals("已使用", text(detail, R.id.voucher_detail_state));
		assertEquals("2024-05-25 10:00:00", text(detail, R.id.useDate));
		assertEquals("599.00", text(detail, R.id.groupPrice));
		assertEquals("2024-05-11", text(detail, R.id.effectiveDate));
		assertEquals("2030-12-31", text(detail, R.id.expireDate));
		assertEquals("承诺未消费退款", text(detail, R.id.refundTypeText));
		assertEquals("不承诺过期退款", text(detail, R.id.expireRefundTypeText));
	}

	@Test
	public void myCollectedCouponsWithFilterAndRefresh() {
		MyLifeActivity myLife = personalCentre();
		collect("9101");
		MyVoucherActivity mine = myVouchers(myLife);
		((ViewPager) mine.findViewById(R.id.VoucherViewPager)).setCurrentItem(1);
		ListView rows = (ListView) mine.findViewById(R.id.my_conpon_list);
		waitFor("my coupons", () -> dataRows(rows) > 0);
		assertEquals("三里屯烤鸭满300减50", rows(rows, R.id.coupon_name).get(0));
		assertEquals("2030-12-31", rows(rows, R.id.coupon_date).get(0));
		assertEquals("可使用", rows(rows, R.id.coupon_state).get(0));
		// Collected meanwhile: pulling the list down shows it, the last collected first.
		collect("9102");
		pullDown(rows);
		waitFor("the new coupon", () -> rows(rows, R.id.coupon_name).get(0).equals("中关村火锅城9折券"));

		int loads = serverLines("couponSearch/userCouponList.json");
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.couponExpired).performClick();
		// The wait needs a load after the count taken at 767, so the empty list comes from the
		// expired filter and is not a list still loading.
		waitFor("no expired coupon", () -> serverLines("couponSearch/userCouponList.json") > loads && dataRows(rows) == 0);
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.couponUnExpired).performClick();
		// Both coupons are usable, with 9102 first and 9101 second.
		waitFor("the usable coupons", () -> rows(rows, R.id.coupon_name).get(1).equals("三里屯烤鸭满300减50"));
		click(rows, 2);
		CouponDetailActivity detail = open(mine, CouponDetailActivity.class).get();
		// The "2" flag marks a detail opened from my coupons, which hides the distance and the
		// send and collect buttons.
		assertEquals("2", detail.getIntent().getStringExtra("flag"));
		waitFor("the coupon", () -> text(detail, R.id.couponName).equals("三里屯烤鸭满300减50"));
		// Opened from my coupons: no distance, no send and collect buttons.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.commercial_list_tv_distance).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.coupon_send_collect_layout).getVisibility());
	}

	@Test
	public void myMerchantReviewsWithTheirPictures() {
		MyLifeActivity myLife = personalCentre();
		// One picture, as a JSON array whose image is the base64 PNG from png().
		String picture = "[{\"imgBase64Str\":\"" + png() + "\",\"desc\":\"烤鸭\",\"categoryId\":\"1\","
				+ "\"imgGroupName\":\"菜品\",\"imgGroupId\":\"1\",\"imgScore\":\"5\"}]";
		Screens.Replies replies = new Screens.Replies();
		new AddCommercialCommentProcessor(replies).sendRequest("10001", "7000100001", "皮脆肉嫩，现片现吃。", "5",
				"1|口味|5,2|环境|5,3|服务|5,4|性价比|5", "200", picture);
		// Waits for the success message, so the review is stored before the list loads.
		replies.await(SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_SUCCESS);
		ListView rows = (ListView) myReviews(myLife).findViewById(R.id.commercial_review_list);
		// The data file's own review being listed shows the list has loaded; the new review is
		// then read from the adapter.
		waitFor("my reviews", () -> rows(rows, R.id.contentTxt).contains("水煮鱼很正宗，麻辣够味，环境也不错。"));
		// A view built fresh from the adapter at position 1, which holds the new review, can be
		// read whatever is scrolled into sight.
		View mine = rows.getAdapter().getView(1, null, rows);
		assertEquals("皮脆肉嫩，现片现吃。", text(mine, R.id.contentTxt));
		assertEquals("测试会员", text(mine, R.id.service_review_name));
		assertEquals(5f, ((RatingBar) mine.findViewById(R.id.reviewRatingbar)).getRating(), 0);
		// The one picture sent shows as one child of the review's picture row.
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.reviewLayout)).getChildCount());
	}

	@Test
	public void myServiceReviewsWithTheirPictures() {
		MyLifeActivity myLife = personalCentre();
		Screens.Replies replies = new Screens.Replies();
		new CommercialServiceCommentProcessor(replies).sendRequest("1100111", "7000100001", "4", "鱼片滑嫩，汤底够辣。",
				"测试会员", "", "[{\"imgBase64Str\":\"" + png() + "\",\"desc\":\"水煮鱼\"}]");
		replies.await(SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_SUCCESS);
		MyReviewActivity reviews = myReviews(myLife);
		// The service reviews are on a second list, shown by this button.
		reviews.findViewById(R.id.serviceReviewBtn).performClick();
		ListView rows = (ListView) reviews.findViewById(R.id.service_review_list);
		waitFor("my service reviews", () -> dataRows(rows) > 0);
		View mine = rows.getAdapter().getView(1, null, rows);
		assertEquals("鱼片滑嫩，汤底够辣。", text(mine, R.id.contentTxt));
		assertEquals(4f, ((RatingBar) mine.findViewById(R.id.reviewRatingbar)).getRating(), 0);
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.reviewLayout)).getChildCount());
	}

	@Test
	public void myMessagesNoticesAndReplies() {
		// Built directly and not through the tabs; its rows come without a wait.
		MyTidingsActivity messages = Robolectric.buildActivity(MyTidingsActivity.class).setup().get();
		ListView rows = (ListView) messages.findViewById(R.id.my_tidings_list);
		assertEquals("测试数据1", rows(rows, R.id.my_notice_content).get(0));
		messages.findViewById(R.id.my_tidings_reply).performClick();
		// The reply button switches the same list to the replies, two of them.
		assertEquals(2, rows.getCount());
		assertEquals("测试数据2", rows(rows, R.id.reply_review_content).get(1));
		messages.findViewById(R.id.btn_back).performClick();
		assertTrue(messages.isFinishing());
	}

	/** Refund of a multi-use voucher (the data file's 500000000014, 8 of 10 uses left): how many uses, at most five. */
	@Test
	public void refundUsesOfAMultiUseVoucher() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000014").get();
		detail.findViewById(R.id.btnRefund).performClick();
		RefundSelectVoucherActivity select = (RefundSelectVoucherActivity) AppHost.follow(detail);
		// The order's one voucher is ticked; the picker below then offers its remaining uses.
		tick((ListView) select.findViewById(android.R.id.list), 0);
		select.findViewById(R.id.btnRefund).performClick();
		ToRefundActivity refund = (ToRefundActivity) AppHost.follow(select);
		refund.findViewById(R.id.llRefundPick).performClick();
		ListView picker = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// Eight uses remain, but the picker stops at five.
		assertEquals("[1, 2, 3, 4, 5]", rows(picker, R.id.tvQuantity).toString());
		// Position 2 picks three uses, so the amount is 3 × 29.90 = 89.70.
		click(picker, 2);
		idle();
		assertEquals("89.70", text(refund, R.id.tvMultiRefundAmount));
		refund.findViewById(R.id.btnRefund).performClick();
		awaitAlert(refund.getString(R.string.refundSuccess));
		// No reason was tapped, so the preselected first reason is sent; it arrives as code 1004,
		// where the reason tapped at 695 gave 1005.
		assertEquals(1, serverLines("refund of order 500000000014: 3 uses, reason 1004"));
	}

	/** Unpaid: cancel and pay; paid: refund while a voucher is valid (or expired, if promised); otherwise neither. */
	@Test
	public void whichOrderStatusesShowWhichButtons() {
		// Only logs the user on; each case opens its detail screen directly.
		personalCentre();
		String[][] cases = {
				// Paid, but no refund promised.
				{ "500000000002", "0", "[vouchers, details]" },
				// Paid, its vouchers expired, a refund after expiry promised.
				{ "500000000008", "0", "[refund, vouchers, details]" },
				// A hotel room.
				{ "500000000009", "1", "[refund, vouchers, details]" },
				{ "500000000006", "0", "[vouchers, details]" },
				{ "500000000005", "0", "[details]" } };
		for (String[] c : cases) {
			// The same two extras the app passes when it opens an order's detail; "1" marks the
			// hotel order.
			Intent intent = new Intent().putExtra("orderId", c[0]).putExtra("tuanGouType", c[1]);
			OrderDetailActivity detail = loaded(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup(), c[0]).get();
			// The order id is the failure message, so a failing case names its order.
			assertEquals(c[0], c[2], shown(detail).toString());
		}
	}

	/** Only valid vouchers can be chosen, at least one; the quantity is the number chosen; one reason at a time. */
	@Test
	public void theRefundChoices() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000007").get();
		detail.findViewById(R.id.btnRefund).performClick();
		RefundSelectVoucherActivity select = (RefundSelectVoucherActivity) AppHost.follow(detail);
		ListView vouchers = (ListView) select.findViewById(android.R.id.list);
		// The order has three vouchers, and the used one is left out of the list.
		assertEquals("the used one is not offered", 2, vouchers.getCount());
		select.findViewById(R.id.btnRefund).performClick();
		assertEquals(select.getString(R.string.selectRefundItemFirst), alert());
		// Dismissed so that the dialog looked up later is not this one.
		ShadowDialog.getLatestDialog().dismiss();
		tick(vouchers, 1);
		select.findViewById(R.id.btnRefund).performClick();
		ToRefundActivity refund = (ToRefundActivity) AppHost.follow(select);
		assertEquals("1", text(refund, R.id.tvSingleRefundQuantity));
		// 147.00 for three gives 49.00 a voucher, counting the used one.
		assertEquals("a third of the order, the used voucher counted", "49.00元", text(refund, R.id.tvSingleRefundAmount));
		int[] reasons = { R.id.chkItemOther, R.id.chkItemTooMuch, R.id.chkItemNoTime, R.id.chkItemFailBook,
				R.id.chkItemBadComment, R.id.chkItemRegret };
		// The first reason is ticked before any tap.
		assertEquals("[true, false, false, false, false, false]", checked(refund, reasons));
		refund.findViewById(R.id.chkItemRegret).performClick();
		assertEquals("[false, false, false, false, false, true]", checked(refund, reasons));
		// Tapping the ticked reason again keeps it ticked, so there is always exactly one reason.
		refund.findViewById(R.id.chkItemRegret).performClick();
		assertEquals("[false, false, false, false, false, true]", checked(refund, reasons));
	}

	/** The test user logged on, on the personal-centre tab with its unpaid count loaded. */
	private static MyLifeActivity personalCentre() {
		return personalCentre(AppHost.tabs());
	}

	private static MyLifeActivity personalCentre(SuningTabActivity tabs) {
		// Logging on before the switch makes the tab load as the logged-on user; the wait returns
		// once the count shows, since unpaid() gives -1 until then.
		AppHost.logOn(ACCOUNT, "test1234");
		MyLifeActivity myLife = tab(tabs, SuningTabActivity.PERSONAL_CENTER_TAB);
		waitFor("the unpaid count", () -> unpaid(myLife) >= 0);
		return myLife;
	}

	/** Back on the personal centre from another tab. */
	private static void comeBack(SuningTabActivity tabs) {
		tab(tabs, SuningTabActivity.HOME_TAB);
		tab(tabs, SuningTabActivity.PERSONAL_CENTER_TAB);
	}

	/** The personal centre's one row (after the header). */
	private static View row(MyLifeActivity myLife) {
		ListView list = (ListView) myLife.findViewById(R.id.listViewPro);
		// Position 0 is the header, so position 1 is the row that holds the personal centre's
		// entries.
		return list.getAdapter().getView(1, null, list);
	}

	private static View header(int id) {
		// The header view is static on MyLifeActivity, so it is reached without the activity.
		return MyLifeActivity.mHeaderView.findViewById(id);
	}

	/** The unpaid count shown, or -1 while none is. */
	private static int unpaid(MyLifeActivity myLife) {
		View row = row(myLife);
		// The badge's number is read only while the badge shows; parsing it fails if its text is
		// not a whole number.
		return row.findViewById(R.id.persion_center_wait_pay).getVisibility() == View.VISIBLE
				? Integer.parseInt(((TextView) row.findViewById(R.id.person_center_wait_pay_num)).getText().toString())
				: -1;
	}

	private static Activity tapRow(MyLifeActivity myLife, int id) {
		row(myLife).findViewById(id).performClick();
		Activity next = AppHost.follow(myLife);
		// Fails here, naming the cause, instead of with a cast failure in the caller.
		assertNotNull("nothing opened", next);
		return next;
	}

	private static MyOrderActivity myOrders(MyLifeActivity myLife) {
		MyOrderActivity orders = (MyOrderActivity) tapRow(myLife, R.id.persion_center_my_order);
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		// The list loads asynchronously; callers get it with at least one row.
		waitFor("the orders", () -> dataRows(rows) > 0);
		return orders;
	}

	private static MyVoucherActivity myVouchers(MyLifeActivity myLife) {
		return (MyVoucherActivity) tapRow(myLife, R.id.persion_center_my_card);
	}

	/** My vouchers, filtered to the used ones (the data file's three) once the first page is in. */
	private static MyVoucherActivity usedVouchers(MyLifeActivity myLife) {
		MyVoucherActivity mine = myVouchers(myLife);
		ListView rows = (ListView) mine.findViewById(R.id.my_voucher_list);
		// Waits for the first page before filtering, so the wait below sees the filter's reload
		// and not the first load.
		waitFor("my vouchers", () -> dataRows(rows) > 0);
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.selectUsed).performClick();
		waitFor("the used vouchers", () -> rows(rows, R.id.voucher_state).toString().equals("[已使用, 已使用, 已使用]"));
		return mine;
	}

	private static MyReviewActivity myReviews(MyLifeActivity myLife) {
		return (MyReviewActivity) tapRow(myLife, R.id.persion_center_my_review);
	}

	/** Places an unpaid order for the test user through the app's own order request; its id. */
	private static String placeOrder(String snProId, int count) {
		// A one-slot array, because the anonymous handler cannot assign a local variable.
		Bundle[] placed = new Bundle[1];
		// The handler runs on the main looper, so its reply arrives as the looper is advanced
		// while waitFor polls.
		Handler replies = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any other reply leaves an empty Bundle, so the wait ends and 977 reports the
				// refusal instead of timing out.
				placed[0] = msg.what == SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_SUCCESS ? (Bundle) msg.obj : new Bundle();
			}
		};
		OrderFormProcessor form = new OrderFormProcessor(replies);
		form.setParams("0", snProId, String.valueOf(count), "100001", "测试会员", "", "", ACCOUNT);
		form.getRequest();
		waitFor("the order", () -> placed[0] != null);
		assertNotNull("order refused", placed[0].getString("orderId"));
		return placed[0].getString("orderId");
	}

	/** Collects a coupon for the test user through the app's own request. */
	private static void collect(String couponId) {
		Screens.Replies replies = new Screens.Replies();
		new CouponCollectionProcessor(replies).sendRequest(couponId, "100001");
		// Waits for the collect's success message, so the coupon is stored before any list loads
		// it.
		replies.await(SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_SUCCESS);
	}

	/** Taps the order's row in my orders (loading pages until it shows): its detail, loaded. */
	private static ActivityController<OrderDetailActivity> openOrder(MyOrderActivity orders, String orderId) {
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		showOrder(rows, orderId);
		// The index is found among the orders in the adapter, after showOrder has loaded the page
		// that holds the order.
		click(rows, orderIds(rows).indexOf(orderId));
		return loaded(open(orders, OrderDetailActivity.class), orderId);
	}

	/** Loads the next pages of my orders until the order shows. */
	private static void showOrder(ListView rows, String orderId) {
		while (!orderIds(rows).contains(orderId)) {
			int shown = dataRows(rows);
			// Scrolling to the end loads the next page; the wait needs more rows than before, so
			// each pass brings at least one page.
			scrollToEnd(rows);
			waitFor("order " + orderId, () -> dataRows(rows) > shown);
		}
	}

	private static ActivityController<OrderDetailActivity> loaded(ActivityController<OrderDetailActivity> detail, String orderId) {
		// Both conditions are needed: the order's id shows, and the progress dialog of its load
		// has closed.
		waitFor("the order", () -> orderId.equals(text(detail.get(), R.id.tvOrderId))
				&& !ShadowDialog.getLatestDialog().isShowing());
		return detail;
	}

	/** Which of the detail's buttons and rows show. */
	private static List<String> shown(OrderDetailActivity detail) {
		List<String> shown = new ArrayList<String>();
		// Names parallel the ids in a fixed order, so the tests compare the list as one string.
		String[] names = { "cancel", "pay", "refund", "vouchers", "details" };
		int[] ids = { R.id.btnCancelOrder, R.id.btnPay, R.id.btnRefund, R.id.tvCouponDetail, R.id.tvOrderOtherDetail };
		for (int i = 0; i < ids.length; i++) {
			if (detail.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				shown.add(names[i]);
			}
		}
		return shown;
	}

	private static List<String> orderIds(ListView rows) {
		// The list is wrapped with its header and footer, so the orders are read from the wrapped
		// adapter, whose positions count orders alone.
		OrderListAdapter adapter = (OrderListAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ids.add(adapter.getOrder(i).orderId);
		}
		return ids;
	}

	/** Opens the order filter and taps its row (R.array.orderFilter). */
	private static void filter(MyOrderActivity orders, int position) {
		orders.findViewById(R.id.btn_filter_right_more).performClick();
		// The filter's list is the first child of the popup's content.
		ListView list = (ListView) ((ViewGroup) popup()).getChildAt(0);
		// A view built fresh by the adapter serves as the clicked item, which is enough for the
		// list's item listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void tick(ListView vouchers, int position) {
		// The box is clicked in a view built fresh by the adapter, which is enough for the
		// adapter's click handling.
		vouchers.getAdapter().getView(position, null, vouchers).findViewById(R.id.chk).performClick();
	}

	private static String checked(Activity refund, int[] ids) {
		List<Boolean> checked = new ArrayList<Boolean>();
		for (int id : ids) {
			// Each reason view is read through Checkable, whatever kind of view it is.
			checked.add(((android.widget.Checkable) refund.findViewById(id)).isChecked());
		}
		return checked.toString();
	}

	/** A small picture as the comment forms send it. */
	private static String png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 8×8 bitmap; PNG is lossless, so the quality argument does not change it.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}
