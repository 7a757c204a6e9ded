package com.mivaro.mobile.life.groupbuy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.logical.logon.LogoffProcessor;
import com.mivaro.mobile.life.logical.logon.RegisterCheckProcessor;
import com.mivaro.mobile.life.logical.logon.RegisterProcessor;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.groupbuy.EppWapPayActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyAddressActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyDetailActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyDetailWebviewActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyListActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyMapActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyNearListActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuySearchActivity;
import com.mivaro.mobile.life.ui.groupbuy.OrderFormActivity;
import com.mivaro.mobile.life.ui.groupbuy.PaySelectActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.OrderDetailActivity;
import com.mivaro.mobile.life.widgets.TimerImageView;
import com.unionpay.uppay.PayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.GroupBuys;
import standin.LifeServer;

/**
 * The group-buy jobs (G1-G12) from the app's start, through its own screens, against the stand-in
 * server (stubs/standin-data.json "deals": 16 in Nanjing, the default city, 8 in Beijing); then the
 * order form's checks and the countdown's rollover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class GroupBuyJobsTest {

	private static final long WAIT = 20000;
	private static final String ACCOUNT = "13800000000";

	private SuningTabActivity tabs;

	@Test
	public void dealListWithTabsPagingAndRefresh() {
		GroupBuyListActivity list = openList();
		assertEquals("全部地区", text(list, R.id.tab_one_text));
		assertEquals("全部分类", text(list, R.id.tab_two_text));
		ListView rows = (ListView) list.findViewById(R.id.groupbuy_list);
		assertEquals("老码头火锅 双人套餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
		rows.setSelection(rows.getCount() - 1);
		assertTrue("page 2", AppHost.idleUntil(() -> dataRows(rows) == 16, WAIT));

		pick(list, R.id.tab_two_btn, 1, 0); // 美食 → 全部美食
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 5, WAIT));
		assertEquals("全部美食", text(list, R.id.tab_two_text));
		assertEquals("湖南路烤鱼 双人餐", rowText(rows, 2, R.id.groupbuy_tv_goodsname));

		int before = serverLines("5 deals for {categoryId=1002, cityId=11, pageNumber=1");
		pullDown(rows);
		assertTrue("refreshed", AppHost.idleUntil(() -> serverLines("5 deals for {categoryId=1002, cityId=11, pageNumber=1") == before + 1, WAIT));
	}

	@Test
	public void nearbyDealsByDistance() {
		tabs = AppHost.tabs();
		Activity home = homeLoaded();
		home.findViewById(R.id.surrounding_tuangou).performClick();
		GroupBuyNearListActivity near = (GroupBuyNearListActivity) AppHost.follow(home);
		ListView rows = (ListView) near.findViewById(R.id.groupbuy_list);
		// Within 1000 m of the fix (32.04, 118.78), preselected.
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 8, WAIT));
		assertEquals("1000m", text(near, R.id.tab_one_text));
		assertEquals("老码头火锅 双人套餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
		assertEquals("110m", rowText(rows, 1, R.id.groupbuy_tv_distance));

		pick(near, R.id.tab_one_btn, 1, 0); // 附近 → 500m
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 7, WAIT));
		int sorted = serverLines("sortType=07");
		pick(near, R.id.tab_three_btn, -1, 1); // 离我最近
		assertTrue(AppHost.idleUntil(() -> serverLines("sortType=07") > sorted, WAIT));
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 7, WAIT));
		assertEquals("回味鸭血粉丝 单人餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
	}

	@Test
	public void keywordSearch() {
		GroupBuyListActivity list = openList();
		list.findViewById(R.id.tv_title_search).performClick();
		GroupBuySearchActivity search = (GroupBuySearchActivity) AppHost.follow(list);
		((EditText) search.findViewById(R.id.et_title_search)).setText("双人");
		search.findViewById(R.id.btn_search).performClick();
		ListView rows = (ListView) search.findViewById(R.id.search_result_list);
		assertTrue(AppHost.idleUntil(() -> dataRows(rows) == 3, WAIT));
		assertEquals("左岸西餐厅 双人牛排套餐", rowText(rows, 2, R.id.groupbuy_tv_goodsname));
		click(rows, 1);
		Intent detail = shadowOf((Activity) search).getNextStartedActivity();
		assertEquals(GroupBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("00000000012002", detail.getStringExtra("id"));
	}

	@Test
	public void pageOfDealsOnTheMap() {
		GroupBuyListActivity list = openList();
		list.findViewById(R.id.btn_map).performClick();
		GroupBuyMapActivity map = (GroupBuyMapActivity) AppHost.follow(list);
		assertTrue(AppHost.idleUntil(() -> markers(map) != null, WAIT));
		assertEquals(12, markers(map).getAllItem().size());
		assertEquals("老码头火锅 双人套餐", text(map, R.id.tvGroupbuyName));
		ReflectionHelpers.callInstanceMethod(markers(map), "onTap", ClassParameter.from(int.class, 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("蜀香园川菜馆 四人餐", text(map, R.id.tvGroupbuyName));

		// The next page: the panel shows its first deal, and a tap on the panel opens that one.
		map.findViewById(R.id.btnMapForwardPage).performClick();
		assertTrue(AppHost.idleUntil(() -> markers(map) != null && markers(map).getAllItem().size() == 4, WAIT));
		assertEquals("珠江路大酒店 标准间1晚", text(map, R.id.tvGroupbuyName));
		map.findViewById(R.id.llShowDetails).performClick();
		assertEquals("2013", shadowOf((Activity) map).getNextStartedActivity().getStringExtra("id"));

		// Locating: "正在定位..." shows until the fix arrives.
		map.findViewById(R.id.btnLocationSelf).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));
	}

	@Test
	public void dealDetailWithPricesPromisesShopAndCountdown() throws Exception {
		GroupBuyDetailActivity detail = openDetail(openList(), 1);
		assertEquals("￥128.00", text(detail, R.id.groupbuy_tv_cuurent_price));
		assertEquals("￥198.00", text(detail, R.id.groupbuy_tv_last_price));
		assertEquals(detail.getString(R.string.groupbuy_policy1_yes), text(detail, R.id.groupbuy_tv_refund1));
		assertEquals(detail.getString(R.string.groupbuy_policy2_yes), text(detail, R.id.groupbuy_tv_refund2));
		assertEquals("1520", text(detail, R.id.groupbuy_tv_personcount));
		assertEquals("老码头火锅", text(detail, R.id.groupbuy_tv_detil_addressname));
		assertEquals("025-84001002", text(detail, R.id.groupbuy_tv_telephone));
		assertEquals("查看更多适用分店", text(detail, R.id.groupbuy_tv_address_more));
		// The deal ends on 2030-12-31 23:59:59: the countdown shows the days left, the buy button stays open.
		long days = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-12-31 23:59:59").getTime()
				- System.currentTimeMillis()) / 86400000;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(days, ((int[]) ReflectionHelpers.getField(timer(detail), "mTime"))[0], 1);
		assertEquals("立即购买", text(detail, R.id.groupbuy_btn_buynow));
	}

	@Test
	public void fullDescriptionPage() throws Exception {
		GroupBuyDetailActivity detail = openDetail(openList(), 1);
		detail.findViewById(R.id.mGroupBuyDetailLayout).performClick();
		GroupBuyDetailWebviewActivity page = (GroupBuyDetailWebviewActivity) AppHost.follow(detail);
		String url = shadowOf((WebView) page.findViewById(R.id.groupbuy_wview_goods_detil)).getLastLoadedUrl();
		assertEquals("http://life.shop.example/lifesquare-mobile/groupbuy/goodsDescription.htm?tuanGouType=0&snProId=00000000012001", url);
		String html = get(url);
		assertTrue(html, html.contains("<title>老码头火锅 双人套餐</title>") && html.contains("精品肥牛1份"));
	}

	@Test
	public void applicableShops() {
		GroupBuyDetailActivity detail = openDetail(openList(), 1);
		detail.findViewById(R.id.groupbuy_tv_address_more).performClick();
		GroupBuyAddressActivity shops = (GroupBuyAddressActivity) AppHost.follow(detail);
		ListView rows = (ListView) shops.findViewById(R.id.groupbuy_address_list);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("一品火锅", rowText(rows, 1, R.id.groupbuy_tv_detil_addressname));
		assertEquals("玄武区珠江路88号", rowText(rows, 1, R.id.groupbuy_tv_location));
		assertEquals("公交9路珠江路站", rowText(rows, 1, R.id.groupbuy_tv_route));
	}

	@Test
	public void orderFormCreatesAnUnpaidOrder() {
		OrderFormActivity form = openForm(openDetail(loggedOnList(), 1));
		assertEquals(ACCOUNT, text(form, R.id.etPhoneNum));
		((EditText) form.findViewById(R.id.etQuantity)).setText("2");
		assertEquals("￥256.00", text(form, R.id.tvAmount));
		PaySelectActivity pay = submit(form);
		String orderId = pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID);
		assertEquals("256.00", pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_AMOUNT));
		assertEquals(1, serverLines("order " + orderId + ": user 100001 buys 2 × 老码头火锅 双人套餐 for 256.00, unpaid"));
	}

	@Test
	public void choosePaymentShowsTheEppAccountStatus() {
		GroupBuyListActivity list = loggedOnList();
		PaySelectActivity pay = submit(openForm(openDetail(list, 1)));
		assertEquals("128.00", text(pay, R.id.tvAmount));
		assertTrue(pay.findViewById(R.id.rlWithEbuy).isEnabled());
		assertFalse(text(pay, R.id.yfbtip).contains("暂未激活"));
		// A new user has no active EPP account: that row is off.
		register("13912340009", "abc123");
		AppHost.logOn("13912340009", "abc123");
		pay = submit(openForm(openDetail(list, 2)));
		assertFalse(pay.findViewById(R.id.rlWithEbuy).isEnabled());
		assertTrue(text(pay, R.id.yfbtip).contains("暂未激活"));
	}

	@Test
	public void payWithUnionPay() {
		PaySelectActivity pay = submit(openForm(openDetail(loggedOnList(), 1)));
		// The plug-in answers "not paid": the retry toast.
		payWithUnionPay(pay, false);
		assertEquals(pay.getString(R.string.payFailRetry), ShadowToast.getTextOfLatestToast());
		// Paid this time: the success dialog.
		payWithUnionPay(pay, true);
		assertEquals(pay.getString(R.string.paySuccessRedirect),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void payOnTheEppWapCashier() throws Exception {
		PaySelectActivity pay = submit(openForm(openDetail(loggedOnList(), 1)));
		String orderId = pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID);
		pay.findViewById(R.id.rlWithEbuy).performClick();
		assertTrue(AppHost.idleUntil(() -> shadowOf((Activity) pay).peekNextStartedActivityForResult() != null, WAIT));
		ShadowActivity.IntentForResult started = shadowOf((Activity) pay).getNextStartedActivityForResult();
		EppWapPayActivity epp = Robolectric.buildActivity(EppWapPayActivity.class, started.intent).setup().get();
		WebView web = (WebView) epp.findViewById(R.id.epp_recharge_webview);
		String cashier = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://pay.shop.example/epp/wapCashier.htm?orderNo=" + orderId, cashier);

		// The cashier as the WebView gets it: not paid, so it leads nowhere.
		WebViewClient client = shadowOf(web).getWebViewClient();
		String page = get(cashier);
		assertTrue(page, page.contains("收银台") && page.contains("等待支付"));
		assertFalse(page.contains("NewEppPaySuccessPage"));
		// (Its title hides the progress dialog on a device; Robolectric's WebView gives the URL as the title.)
		client.onPageFinished(web, cashier);

		// Paid (the test's own call): the page goes on to the success page, which the client catches.
		GroupBuys.markPaid(orderId);
		String success = link(get(cashier));
		assertTrue(success, success.contains("groupbuy/NewEppPaySuccessPage") && success.contains("is_success=T"));
		client.shouldOverrideUrlLoading(web, success);
		assertTrue(epp.isFinishing());
		shadowOf((Activity) pay).receiveResult(started.intent, shadowOf((Activity) epp).getResultCode(), shadowOf((Activity) epp).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(pay.getString(R.string.paySuccessRedirect),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void afterPayingSeeTheOrderOrGoBackToGroupBuy() throws Exception {
		GroupBuyDetailActivity detail = openDetail(loggedOnList(), 1);
		PaySelectActivity pay = submit(openForm(detail));
		payWithUnionPay(pay, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick(); // 查看订单
		Intent order = shadowOf((Activity) pay).getNextStartedActivity();
		assertEquals(pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID), order.getStringExtra("orderId"));
		assertNotNull(Robolectric.buildActivity(OrderDetailActivity.class, order).setup().get());
		assertTrue(pay.isFinishing());

		pay = submit(openForm(detail));
		payWithUnionPay(pay, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick(); // 继续逛逛
		Intent back = shadowOf((Activity) pay).getNextStartedActivity();
		ActivityInfo frame = RuntimeEnvironment.getApplication().getPackageManager()
				.getActivityInfo(new ComponentName(pay, SuningTabActivity.class), 0);
		assertEquals(SuningTabActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, frame.launchMode);
		// singleTask: the running tab frame gets the intent.
		new Instrumentation().callActivityOnNewIntent(tabs, back);
		assertEquals(1, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void orderFormChecksQuantityPhoneAndLogon() {
		OrderFormActivity form = openForm(openDetail(loggedOnList(), 1));
		EditText quantity = (EditText) form.findViewById(R.id.etQuantity);
		EditText phone = (EditText) form.findViewById(R.id.etPhoneNum);
		int orders = serverLines("submitOrderInfo.json");
		// Quantity: 1 to 99, whatever is tapped or typed.
		form.findViewById(R.id.btnQttMinus).performClick();
		assertEquals("1", quantity.getText().toString());
		quantity.setText("150");
		assertEquals("99", quantity.getText().toString());
		assertEquals("每单最多购买99份", ShadowToast.getTextOfLatestToast());
		assertEquals("￥12672.00", text(form, R.id.tvAmount));
		form.findViewById(R.id.btnQttAdd).performClick();
		assertEquals("99", quantity.getText().toString());
		quantity.setText("");
		form.findViewById(R.id.btnPostBill).performClick();
		assertEquals(form.getString(R.string.invalidQuantity), ShadowToast.getTextOfLatestToast());
		quantity.setText("3");
		// Phone: 11 digits starting with 1.
		for (String wrong : new String[] { "1380000000", "23800000000", "" }) {
			phone.setText(wrong);
			ShadowToast.reset();
			form.findViewById(R.id.btnPostBill).performClick();
			assertEquals(wrong, form.getString(R.string.invalidPhoneNum), ShadowToast.getTextOfLatestToast());
		}
		// Logged off meanwhile: the form sends the user to log on.
		phone.setText(ACCOUNT);
		logOff();
		form.findViewById(R.id.btnPostBill).performClick();
		assertEquals(form.getString(R.string.needSignInFirst), ShadowToast.getTextOfLatestToast());
		assertEquals(LogonActivity.class.getName(), shadowOf((Activity) form).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no order was sent", orders, serverLines("submitOrderInfo.json"));
	}

	@Test
	public void countdownRollsOverHoursAndDays() {
		int[][] fromTo = { { 1, 0, 0, 0 }, { 0, 23, 59, 59 }, { 12, 0, 0, 0 }, { 11, 23, 59, 59 },
				{ 1, 1, 0, 0 }, { 1, 0, 59, 59 }, { 0, 1, 0, 0 }, { 0, 0, 59, 59 } };
		for (int i = 0; i < fromTo.length; i += 2) {
			int[] time = fromTo[i].clone();
			new TimerImageView(RuntimeEnvironment.getApplication(), null).startTimer(time);
			shadowOf(Looper.getMainLooper()).idle(); // the first tick: one second less
			assertArrayEquals(Arrays.toString(fromTo[i]), fromTo[i + 1], time);
		}
	}

	private GroupBuyListActivity openList() {
		tabs = AppHost.tabs();
		homeLoaded();
		tabs.setTab(1);
		GroupBuyListActivity list = (GroupBuyListActivity) tabs.getLocalActivityManager().getCurrentActivity();
		ListView rows = (ListView) list.findViewById(R.id.groupbuy_list);
		assertTrue("the list did not load", AppHost.idleUntil(() -> dataRows(rows) > 0, WAIT));
		return list;
	}

	/** The list, with the test user logged on after the start. */
	private GroupBuyListActivity loggedOnList() {
		GroupBuyListActivity list = openList();
		AppHost.logOn(ACCOUNT, "test1234");
		return list;
	}

	/** Logs off through the app's own logoff processor, as "my life" does. */
	private static void logOff() {
		Replies replies = new Replies();
		new LogoffProcessor(replies).sendRequest();
		replies.await(0x010C);
	}

	/** Registers a new user through the app's own processors, with the SMS code the server sent. */
	private static void register(String phone, String password) {
		Replies replies = new Replies();
		new RegisterProcessor(replies).sendRequest(phone, password, password, null, "N");
		replies.await(0x0107);
		String code = null;
		for (String line : LifeServer.log()) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		new RegisterCheckProcessor(replies).sendRequest(code, "Y");
		replies.await(0x010A);
	}

	/** The screen-side handler of a processor: keeps the last message it got. */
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

	/** The home tab, once it has its city and the group-buy filter lists. */
	private Activity homeLoaded() {
		assertTrue(AppHost.idleUntil(() -> SuningLifeApplication.getInstance().selectedCity != null
				&& !SuningLifeApplication.getInstance().mGroupTypeList.isEmpty(), WAIT));
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static GroupBuyDetailActivity openDetail(GroupBuyListActivity list, int position) {
		click((ListView) list.findViewById(R.id.groupbuy_list), position);
		GroupBuyDetailActivity detail = (GroupBuyDetailActivity) AppHost.follow(list);
		assertTrue(AppHost.idleUntil(() -> text(detail, R.id.groupbuy_tv_goodsname).length() > 0, WAIT));
		return detail;
	}

	private static OrderFormActivity openForm(GroupBuyDetailActivity detail) {
		detail.findViewById(R.id.groupbuy_btn_buynow).performClick();
		return (OrderFormActivity) AppHost.follow(detail);
	}

	/** Submits the form; the payment screen it opens, once it has the account status. */
	private static PaySelectActivity submit(OrderFormActivity form) {
		form.findViewById(R.id.btnPostBill).performClick();
		assertTrue(AppHost.idleUntil(() -> shadowOf((Activity) form).peekNextStartedActivity() != null, WAIT));
		PaySelectActivity pay = (PaySelectActivity) AppHost.follow(form);
		assertTrue(AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));
		return pay;
	}

	/** Taps UnionPay; the plug-in answers paid only when the test says so (and the bank reports it). */
	private static void payWithUnionPay(PaySelectActivity pay, boolean paid) {
		pay.findViewById(R.id.rlWithUnionPay).performClick();
		assertTrue(AppHost.idleUntil(() -> shadowOf((Activity) pay).peekNextStartedActivityForResult() != null, WAIT));
		ShadowActivity.IntentForResult started = shadowOf((Activity) pay).getNextStartedActivityForResult();
		if (paid) {
			PayActivity.setNextResult("success");
			GroupBuys.markPaid(pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID));
		}
		PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
		shadowOf((Activity) pay).receiveResult(started.intent, shadowOf((Activity) plugIn).getResultCode(), shadowOf((Activity) plugIn).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a filter tab and taps a row of its panel (left -1: a one-list panel). */
	private static void pick(Activity screen, int tab, int left, int right) {
		screen.findViewById(tab).performClick();
		AppHost.idleUntil(() -> screen.findViewById(R.id.tab_right_list) != null, WAIT);
		if (left >= 0) {
			click((ListView) screen.findViewById(R.id.tab_left_list), left);
		}
		click((ListView) screen.findViewById(R.id.tab_right_list), right);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger flinging the list back to its top, then pulling it down past the header. */
	private static void pullDown(ListView rows) {
		rows.scrollListBy(-100000);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 40, 900 };
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys) {
			rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, ys[2], 0));
	}

	private static ItemizedOverlay<?> markers(GroupBuyMapActivity map) {
		for (Overlay overlay : ((MapView) map.findViewById(R.id.bmapGroupbuy)).getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}

	private static TimerImageView timer(Activity detail) {
		return (TimerImageView) detail.findViewById(R.id.groupbuy_image_remaintime);
	}

	/** Rows holding data (a list may have a pull header and a loading footer). */
	private static int dataRows(ListView rows) {
		return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	private static void click(ListView rows, int position) {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
	}

	private static String rowText(ListView rows, int position, int id) {
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int serverLines(String part) {
		int n = 0;
		for (String line : LifeServer.log()) {
			if (line.contains(part)) {
				n++;
			}
		}
		return n;
	}

	/** A page as a WebView would fetch it. */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static String link(String html) {
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
