package com.mivaro.mobile.life.mylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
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
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GroupBuys;
import standin.LifeServer;

/**
 * The personal centre's jobs (Y1-Y15) from the app's start, through its own screens, against the
 * stand-in server, for the test user and its orders in stubs/standin-data.json ("orders",
 * 500000000001-014, placed in 2024); then which order statuses show which buttons, and the refund
 * choices. Orders a job changes are placed by the test through the app's own order request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class MyLifeJobsTest {

	private static final long WAIT = 20000;
	private static final String ACCOUNT = "13800000000";
	/** 老码头火锅 双人套餐, 128.00, refund promised. */
	private static final String HOT_POT = "00000000012001";

	@Test
	public void headerForALoggedOutAndALoggedInUser() {
		// The logon state is static: a process that starts anew has no user.
		SuningLifeApplication.getInstance().setLoginStatus(false);
		SuningTabActivity tabs = AppHost.tabs();
		tabs.setTab(SuningTabActivity.PERSONAL_CENTER_TAB);
		MyLifeActivity myLife = (MyLifeActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertEquals(View.VISIBLE, header(R.id.myLifeNoLogon).getVisibility());
		assertEquals(View.GONE, header(R.id.myLifeLogon).getVisibility());
		assertEquals(View.GONE, myLife.findViewById(R.id.btn_filter_right_shutdown).getVisibility());
		assertEquals(View.GONE, row(myLife).findViewById(R.id.persion_center_wait_pay).getVisibility());

		AppHost.logOn(ACCOUNT, "test1234");
		new Instrumentation().callActivityOnResume(myLife);
		assertEquals(View.VISIBLE, header(R.id.myLifeLogon).getVisibility());
		assertEquals(View.GONE, header(R.id.myLifeNoLogon).getVisibility());
		assertEquals("测试会员", ((TextView) header(R.id.persion_center_builder_lee)).getText().toString());
		assertEquals(View.VISIBLE, myLife.findViewById(R.id.btn_filter_right_shutdown).getVisibility());
	}

	@Test
	public void unpaidCountRefreshedOnResumeAndByPullingDown() {
		MyLifeActivity myLife = personalCentre();
		int before = unpaid(myLife);
		assertTrue("the data file's unpaid orders", before >= 2);
		placeOrder(HOT_POT, 1);
		new Instrumentation().callActivityOnResume(myLife);
		assertTrue(AppHost.idleUntil(() -> unpaid(myLife) == before + 1, WAIT));

		placeOrder(HOT_POT, 1);
		pullDown((ListView) myLife.findViewById(R.id.listViewPro));
		assertTrue(AppHost.idleUntil(() -> unpaid(myLife) == before + 2, WAIT));
	}

	@Test
	public void myOrdersWithStatusFilterAndPaging() {
		MyOrderActivity orders = myOrders(personalCentre());
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		assertEquals("a page", 12, dataRows(rows));
		// The newest first: the data file's oldest order comes last.
		while (!orderIds(rows).contains("500000000001")) {
			int shown = dataRows(rows);
			rows.setSelection(rows.getCount() - 1);
			assertTrue("next page", AppHost.idleUntil(() -> dataRows(rows) > shown, WAIT));
		}
		assertEquals("500000000001", orderIds(rows).get(dataRows(rows) - 1));

		filter(orders, 5);
		assertTrue(AppHost.idleUntil(() -> orderIds(rows).toString().equals("[500000000011, 500000000005]"), WAIT));
		assertEquals("山西路美容SPA 面部深层护理", rowText(rows, 0, R.id.orderNameTxt));
		assertEquals("2024-05-02 10:30:00", rowText(rows, 0, R.id.orderTimeTxt));
		assertEquals("￥168.00", rowText(rows, 0, R.id.orderPriceTxt));
		assertEquals("已关闭", rowText(rows, 1, R.id.orderStateTxt));
		filter(orders, 1);
		assertTrue(AppHost.idleUntil(() -> orderIds(rows).contains("500000000003"), WAIT));
		for (int i = 0; i < dataRows(rows); i++) {
			assertEquals("待付款", rowText(rows, i, R.id.orderStateTxt));
		}
	}

	@Test
	public void orderDetail() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000007").get();
		assertEquals("洁净洗衣 衣物干洗5件", text(detail, R.id.tvPdtName));
		assertEquals("￥49.00", text(detail, R.id.tvPrice));
		assertEquals("×3", text(detail, R.id.tvQuantity));
		assertEquals("￥147.00", text(detail, R.id.tvAmount));
		assertEquals("2024-04-06", text(detail, R.id.tvDate));
		assertEquals("[refund, vouchers, details]", shown(detail).toString());
	}

	@Test
	public void cancelAnUnpaidOrder() {
		MyLifeActivity myLife = personalCentre();
		String orderId = placeOrder(HOT_POT, 1);
		OrderDetailActivity detail = openOrder(myOrders(myLife), orderId).get();
		assertEquals("[cancel, pay, details]", shown(detail).toString());
		detail.findViewById(R.id.btnCancelOrder).performClick();
		confirm(detail.getString(R.string.sure));
		assertTrue(AppHost.idleUntil(() -> ShadowToast.showedToast(detail.getString(R.string.cancelOrderSuc)), WAIT));
		assertTrue(AppHost.idleUntil(() -> shown(detail).toString().equals("[details]"), WAIT));
		assertEquals(1, serverLines("order " + orderId + " cancelled"));
	}

	@Test
	public void payAnUnpaidOrder() {
		MyLifeActivity myLife = personalCentre();
		String orderId = placeOrder(HOT_POT, 2);
		OrderDetailActivity detail = openOrder(myOrders(myLife), orderId).get();
		detail.findViewById(R.id.btnPay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PaySelectActivity pay = (PaySelectActivity) AppHost.follow(detail);
		assertEquals("256.00", pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_AMOUNT));
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));

		pay.findViewById(R.id.rlWithUnionPay).performClick();
		assertTrue(AppHost.idleUntil(() -> shadowOf((Activity) pay).peekNextStartedActivityForResult() != null, WAIT));
		ShadowActivity.IntentForResult started = shadowOf((Activity) pay).getNextStartedActivityForResult();
		PayActivity.setNextResult("success");
		GroupBuys.markPaid(orderId);
		PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf((Activity) pay).receiveResult(started.intent, shadowOf((Activity) plugIn).getResultCode(),
				shadowOf((Activity) plugIn).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick(); // 查看订单
		OrderDetailActivity paid = loaded(next(pay, OrderDetailActivity.class), orderId).get();
		assertEquals("[refund, vouchers, details]", shown(paid).toString());
	}

	@Test
	public void anOrdersVouchers() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000001").get();
		detail.findViewById(R.id.tvCouponDetail).performClick();
		OrderVoucherListActivity vouchers = (OrderVoucherListActivity) AppHost.follow(detail);
		ListView rows = (ListView) vouchers.findViewById(android.R.id.list);
		assertEquals(2, rows.getCount());
		assertTrue(rowText(rows, 0, R.id.title).matches("\\d{12}"));
		assertEquals("2024-03-02至2030-12-31", rowText(rows, 0, R.id.content));
		assertEquals("[已使用, 已生效]", texts(rows, R.id.quantity).toString());
	}

	@Test
	public void anOrderItemsDetails() {
		OrderDetailActivity detail = openOrder(myOrders(personalCentre()), "500000000001").get();
		detail.findViewById(R.id.tvOrderOtherDetail).performClick();
		OrderItemDetailActivity item = (OrderItemDetailActivity) AppHost.follow(detail);
		assertEquals("老码头火锅 双人套餐", text(item, R.id.tvPdtName));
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
		tick(vouchers, 0);
		tick(vouchers, 2);
		select.findViewById(R.id.btnRefund).performClick();
		Intent toRefund = shadowOf((Activity) select).peekNextStartedActivity();
		ToRefundActivity refund = (ToRefundActivity) AppHost.follow(select);
		assertEquals("2", text(refund, R.id.tvSingleRefundQuantity));
		assertEquals("256.00元", text(refund, R.id.tvSingleRefundAmount));
		refund.findViewById(R.id.chkItemNoTime).performClick();
		refund.findViewById(R.id.btnRefund).performClick();
		assertTrue(AppHost.idleUntil(() -> alertText().equals(refund.getString(R.string.refundSuccess)), WAIT));
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
		assertTrue(refund.isFinishing());
		shadowOf((Activity) select).receiveResult(toRefund, shadowOf((Activity) refund).getResultCode(), null);
		assertTrue(select.isFinishing());
		assertEquals(1, serverLines("refund of order " + orderId + ": vouchers " + orderId + "01," + orderId + "03, reason 1005"));

		// Back on the order: no refund any more, two of its vouchers wait for their refund.
		detail.pause().resume();
		assertTrue(AppHost.idleUntil(() -> shown(detail.get()).toString().equals("[vouchers, details]"), WAIT));
		detail.get().findViewById(R.id.tvCouponDetail).performClick();
		ListView rows = (ListView) AppHost.follow(detail.get()).findViewById(android.R.id.list);
		assertEquals("[待退款, 已生效, 待退款]", texts(rows, R.id.quantity).toString());
	}

	@Test
	public void myVouchersWithFilterAndRefresh() {
		MyVoucherActivity mine = usedVouchers(personalCentre());
		ListView rows = (ListView) mine.findViewById(R.id.my_voucher_list);
		assertEquals("[快拍摄影工作室 个人写真套餐, 洁净洗衣 衣物干洗5件, 老码头火锅 双人套餐]", texts(rows, R.id.voucher_name).toString());
		assertEquals("[已使用, 已使用, 已使用]", texts(rows, R.id.voucher_state).toString());
		assertEquals("2030-12-31", rowText(rows, 1, R.id.vouche_date));

		int loads = serverLines("groupbuy/myCouponList.json");
		pullDown(rows);
		assertTrue(AppHost.idleUntil(() -> serverLines("groupbuy/myCouponList.json") == loads + 1, WAIT));
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 3, WAIT));
	}

	@Test
	public void voucherDetail() {
		MyVoucherActivity mine = usedVouchers(personalCentre());
		click((ListView) mine.findViewById(R.id.my_voucher_list), 1);
		VoucherDetailActivity detail = (VoucherDetailActivity) AppHost.follow(mine);
		assertTrue(AppHost.idleUntil(() -> text(detail, R.id.voucher_detial_name).length() > 0, WAIT));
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
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) > 0, WAIT));
		assertEquals("三里屯烤鸭满300减50", rowText(rows, 0, R.id.coupon_name));
		assertEquals("2030-12-31", rowText(rows, 0, R.id.coupon_date));
		assertEquals("可使用", rowText(rows, 0, R.id.coupon_state));
		// Collected meanwhile: pulling the list down shows it, the last collected first.
		collect("9102");
		pullDown(rows);
		waitFor("the new coupon", () -> rowText(rows, 0, R.id.coupon_name).equals("中关村火锅城9折券"));

		int loads = serverLines("couponSearch/userCouponList.json");
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.couponExpired).performClick();
		assertTrue(AppHost.idleUntil(() -> serverLines("couponSearch/userCouponList.json") > loads && dataRows(rows) == 0, WAIT));
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.couponUnExpired).performClick();
		waitFor("the usable coupons", () -> rowText(rows, 1, R.id.coupon_name).equals("三里屯烤鸭满300减50"));
		click(rows, 2);
		CouponDetailActivity detail = (CouponDetailActivity) AppHost.follow(mine);
		assertEquals("2", detail.getIntent().getStringExtra("flag"));
		assertTrue(AppHost.idleUntil(() -> text(detail, R.id.couponName).equals("三里屯烤鸭满300减50"), WAIT));
	}

	@Test
	public void myMerchantReviewsWithTheirPictures() {
		MyLifeActivity myLife = personalCentre();
		String picture = "[{\"imgBase64Str\":\"" + png() + "\",\"desc\":\"烤鸭\",\"categoryId\":\"1\","
				+ "\"imgGroupName\":\"菜品\",\"imgGroupId\":\"1\",\"imgScore\":\"5\"}]";
		Replies replies = new Replies();
		new AddCommercialCommentProcessor(replies).sendRequest("10001", "7000100001", "皮脆肉嫩，现片现吃。", "5",
				"1|口味|5,2|环境|5,3|服务|5,4|性价比|5", "200", picture);
		replies.await(4113);
		ListView rows = (ListView) myReviews(myLife).findViewById(R.id.commercial_review_list);
		assertTrue(AppHost.idleUntil(() -> texts(rows, R.id.contentTxt).contains("水煮鱼很正宗，麻辣够味，环境也不错。"), WAIT));
		View mine = rows.getAdapter().getView(1, null, rows);
		assertEquals("皮脆肉嫩，现片现吃。", ((TextView) mine.findViewById(R.id.contentTxt)).getText().toString());
		assertEquals("测试会员", ((TextView) mine.findViewById(R.id.service_review_name)).getText().toString());
		assertEquals(5f, ((RatingBar) mine.findViewById(R.id.reviewRatingbar)).getRating(), 0);
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.reviewLayout)).getChildCount());
	}

	@Test
	public void myServiceReviewsWithTheirPictures() {
		MyLifeActivity myLife = personalCentre();
		Replies replies = new Replies();
		new CommercialServiceCommentProcessor(replies).sendRequest("1100111", "7000100001", "4", "鱼片滑嫩，汤底够辣。",
				"测试会员", "", "[{\"imgBase64Str\":\"" + png() + "\",\"desc\":\"水煮鱼\"}]");
		replies.await(4110);
		MyReviewActivity reviews = myReviews(myLife);
		reviews.findViewById(R.id.serviceReviewBtn).performClick();
		ListView rows = (ListView) reviews.findViewById(R.id.service_review_list);
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) > 0, WAIT));
		View mine = rows.getAdapter().getView(1, null, rows);
		assertEquals("鱼片滑嫩，汤底够辣。", ((TextView) mine.findViewById(R.id.contentTxt)).getText().toString());
		assertEquals(4f, ((RatingBar) mine.findViewById(R.id.reviewRatingbar)).getRating(), 0);
		assertEquals(1, ((ViewGroup) mine.findViewById(R.id.reviewLayout)).getChildCount());
	}

	@Test
	public void myMessagesNoticesAndReplies() {
		MyTidingsActivity messages = Robolectric.buildActivity(MyTidingsActivity.class).setup().get();
		ListView rows = (ListView) messages.findViewById(R.id.my_tidings_list);
		assertEquals("测试数据1", rowText(rows, 0, R.id.my_notice_content));
		messages.findViewById(R.id.my_tidings_reply).performClick();
		assertEquals(2, rows.getCount());
		assertEquals("测试数据2", rowText(rows, 1, R.id.reply_review_content));
		messages.findViewById(R.id.btn_back).performClick();
		assertTrue(messages.isFinishing());
	}

	/** Unpaid: cancel and pay; paid: refund while a voucher is valid (or expired, if promised); otherwise neither. */
	@Test
	public void whichOrderStatusesShowWhichButtons() {
		personalCentre();
		String[][] cases = { { "500000000003", "0", "[cancel, pay, details]" },
				{ "500000000007", "0", "[refund, vouchers, details]" },
				// Paid, but no refund promised.
				{ "500000000002", "0", "[vouchers, details]" },
				// Paid, its vouchers expired, a refund after expiry promised.
				{ "500000000008", "0", "[refund, vouchers, details]" },
				// A hotel room.
				{ "500000000009", "1", "[refund, vouchers, details]" },
				{ "500000000006", "0", "[vouchers, details]" },
				{ "500000000005", "0", "[details]" },
				{ "500000000004", "0", "[details]" } };
		for (String[] c : cases) {
			Intent intent = new Intent().putExtra("orderId", c[0]).putExtra("tuanGouType", c[1]);
			OrderDetailActivity detail = loaded(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup(), c[0]).get();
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
		assertEquals("the used one is not offered", 2, vouchers.getCount());
		select.findViewById(R.id.btnRefund).performClick();
		assertEquals(select.getString(R.string.selectRefundItemFirst), alertText());
		ShadowDialog.getLatestDialog().dismiss();
		tick(vouchers, 1);
		select.findViewById(R.id.btnRefund).performClick();
		ToRefundActivity refund = (ToRefundActivity) AppHost.follow(select);
		assertEquals("1", text(refund, R.id.tvSingleRefundQuantity));
		int[] reasons = { R.id.chkItemOther, R.id.chkItemTooMuch, R.id.chkItemNoTime, R.id.chkItemFailBook,
				R.id.chkItemBadComment, R.id.chkItemRegret };
		assertEquals("[true, false, false, false, false, false]", checked(refund, reasons));
		refund.findViewById(R.id.chkItemRegret).performClick();
		assertEquals("[false, false, false, false, false, true]", checked(refund, reasons));
		refund.findViewById(R.id.chkItemRegret).performClick();
		assertEquals("[false, false, false, false, false, true]", checked(refund, reasons));
	}

	/** The test user logged on, on the personal-centre tab with its unpaid count loaded. */
	private static MyLifeActivity personalCentre() {
		SuningTabActivity tabs = AppHost.tabs();
		AppHost.logOn(ACCOUNT, "test1234");
		tabs.setTab(SuningTabActivity.PERSONAL_CENTER_TAB);
		MyLifeActivity myLife = (MyLifeActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue("the unpaid count", AppHost.idleUntil(() -> unpaid(myLife) >= 0, WAIT));
		return myLife;
	}

	/** The personal centre's one row (after the header). */
	private static View row(MyLifeActivity myLife) {
		ListView list = (ListView) myLife.findViewById(R.id.listViewPro);
		return list.getAdapter().getView(1, null, list);
	}

	private static View header(int id) {
		return MyLifeActivity.mHeaderView.findViewById(id);
	}

	/** The unpaid count shown, or -1 while none is. */
	private static int unpaid(MyLifeActivity myLife) {
		View row = row(myLife);
		return row.findViewById(R.id.persion_center_wait_pay).getVisibility() == View.VISIBLE
				? Integer.parseInt(((TextView) row.findViewById(R.id.person_center_wait_pay_num)).getText().toString())
				: -1;
	}

	private static Activity tapRow(MyLifeActivity myLife, int id) {
		row(myLife).findViewById(id).performClick();
		Activity next = AppHost.follow(myLife);
		assertNotNull(next);
		return next;
	}

	private static MyOrderActivity myOrders(MyLifeActivity myLife) {
		MyOrderActivity orders = (MyOrderActivity) tapRow(myLife, R.id.persion_center_my_order);
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		assertTrue("the orders", AppHost.idleUntil(() -> dataRows(rows) > 0, WAIT));
		return orders;
	}

	private static MyVoucherActivity myVouchers(MyLifeActivity myLife) {
		return (MyVoucherActivity) tapRow(myLife, R.id.persion_center_my_card);
	}

	/** My vouchers, filtered to the used ones (the data file's three) once the first page is in. */
	private static MyVoucherActivity usedVouchers(MyLifeActivity myLife) {
		MyVoucherActivity mine = myVouchers(myLife);
		ListView rows = (ListView) mine.findViewById(R.id.my_voucher_list);
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) > 0, WAIT));
		mine.findViewById(R.id.btn_filter_right_more).performClick();
		popup().findViewById(R.id.selectUsed).performClick();
		waitFor("the used vouchers", () -> texts(rows, R.id.voucher_state).toString().equals("[已使用, 已使用, 已使用]"));
		return mine;
	}

	private static MyReviewActivity myReviews(MyLifeActivity myLife) {
		return (MyReviewActivity) tapRow(myLife, R.id.persion_center_my_review);
	}

	/** Places an unpaid order for the test user through the app's own order request; its id. */
	private static String placeOrder(String snProId, int count) {
		Bundle[] placed = new Bundle[1];
		Handler replies = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				placed[0] = msg.what == 5632 ? (Bundle) msg.obj : new Bundle();
			}
		};
		OrderFormProcessor form = new OrderFormProcessor(replies);
		form.setParams("0", snProId, String.valueOf(count), "100001", "测试会员", "", "", ACCOUNT);
		form.getRequest();
		assertTrue(AppHost.idleUntil(() -> placed[0] != null, WAIT));
		assertNotNull("order refused", placed[0].getString("orderId"));
		return placed[0].getString("orderId");
	}

	/** Collects a coupon for the test user through the app's own request. */
	private static void collect(String couponId) {
		Replies replies = new Replies();
		new CouponCollectionProcessor(replies).sendRequest(couponId, "100001");
		replies.await(1539);
	}

	/** Taps the order's row in my orders (loading pages until it shows): its detail, loaded. */
	private static ActivityController<OrderDetailActivity> openOrder(MyOrderActivity orders, String orderId) {
		ListView rows = (ListView) orders.findViewById(R.id.orderLv);
		while (!orderIds(rows).contains(orderId)) {
			int shown = dataRows(rows);
			rows.setSelection(rows.getCount() - 1);
			assertTrue("order " + orderId + " not listed", AppHost.idleUntil(() -> dataRows(rows) > shown, WAIT));
		}
		click(rows, orderIds(rows).indexOf(orderId));
		return loaded(next(orders, OrderDetailActivity.class), orderId);
	}

	private static ActivityController<OrderDetailActivity> loaded(ActivityController<OrderDetailActivity> detail, String orderId) {
		assertTrue("the order", AppHost.idleUntil(() -> orderId.equals(text(detail.get(), R.id.tvOrderId))
				&& !ShadowDialog.getLatestDialog().isShowing(), WAIT));
		return detail;
	}

	/** Which of the detail's buttons and rows show. */
	private static List<String> shown(OrderDetailActivity detail) {
		List<String> shown = new ArrayList<String>();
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
		ListView list = (ListView) ((ViewGroup) popup()).getChildAt(0);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A finger flinging a list back to its top, then pulling it down past its header. */
	private static void pullDown(ListView rows) {
		rows.scrollListBy(-100000);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 20, 40, 60, 400, 700, 900, 900 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, ys[i], 0));
		}
	}

	private static void tick(ListView vouchers, int position) {
		vouchers.getAdapter().getView(position, null, vouchers).findViewById(R.id.chk).performClick();
	}

	private static String checked(Activity refund, int[] ids) {
		List<Boolean> checked = new ArrayList<Boolean>();
		for (int id : ids) {
			checked.add(((android.widget.Checkable) refund.findViewById(id)).isChecked());
		}
		return checked.toString();
	}

	private static void confirm(String button) {
		Button positive = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.button_positive);
		assertEquals(button, positive.getText().toString());
		ShadowToast.reset();
		positive.performClick();
	}

	private static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing opened", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** A small picture as the comment forms send it. */
	private static String png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** Rows holding data (a list may have a pull header and a loading footer). */
	private static int dataRows(ListView rows) {
		ListAdapter adapter = rows.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** The text of a view in each data row. */
	private static List<String> texts(ListView rows, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < dataRows(rows); i++) {
			texts.add(rowText(rows, i, id));
		}
		return texts;
	}

	/** The text of a view in data row i. */
	private static String rowText(ListView rows, int i, int id) {
		int position = rows.getHeaderViewsCount() + i;
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(ListView rows, int position) {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until {@code done} holds. A list between a filter and its answer counts the old rows
	 * but holds none of them: not yet.
	 */
	private static void waitFor(String what, BooleanSupplier done) {
		assertTrue(what, AppHost.idleUntil(() -> {
			try {
				return done.getAsBoolean();
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		}, WAIT));
	}

	private static int serverLines(String part) {
		int n = 0;
		for (String line : LifeServer.log()) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** A screen's handler for a processor: keeps the last message it got. */
	private static final class Replies extends Handler {
		private int what;

		Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			what = msg.what;
		}

		void await(int expected) {
			assertTrue(AppHost.idleUntil(() -> what != 0, WAIT));
			assertEquals(expected, what);
			what = 0;
		}
	}
}
