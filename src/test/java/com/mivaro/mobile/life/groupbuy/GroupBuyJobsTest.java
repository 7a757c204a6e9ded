/*
 * Drives the group-buy screens as a user would, starting the whole app through AppHost and reading
 * each screen's views, then checks them against the deals and the request log of the server the
 * app talks to. Most tests build on a chain of helpers: openList brings up the tab frame and waits
 * for the home tab's city and categories, loggedOnList adds a logon, and openDetail, openForm and
 * submit each follow the activity the one before started. Counts from serverLines are taken before
 * an action and compared after it, so each check measures only that action. The tabs field must be
 * set before homeLoaded reads it, which openList and nearbyDealsByDistance both do first.
 */
package com.mivaro.mobile.life.groupbuy;

import static com.mivaro.mobile.life.host.Screens.alert;
import static com.mivaro.mobile.life.host.Screens.awaitStart;
import static com.mivaro.mobile.life.host.Screens.click;
import static com.mivaro.mobile.life.host.Screens.confirm;
import static com.mivaro.mobile.life.host.Screens.dataRows;
import static com.mivaro.mobile.life.host.Screens.fetch;
import static com.mivaro.mobile.life.host.Screens.idle;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.markers;
import static com.mivaro.mobile.life.host.Screens.payWithUnionPay;
import static com.mivaro.mobile.life.host.Screens.pick;
import static com.mivaro.mobile.life.host.Screens.pullDown;
import static com.mivaro.mobile.life.host.Screens.rowText;
import static com.mivaro.mobile.life.host.Screens.scrollToEnd;
import static com.mivaro.mobile.life.host.Screens.serverLines;
import static com.mivaro.mobile.life.host.Screens.smsCode;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.host.Screens;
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

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.GroupBuys;

/**
 * The group-buy jobs from the app's start, through its own screens, against the stand-in
 * server (stubs/standin-data.json "deals": 16 in Nanjing, the default city, 8 in Beijing); then the
 * order form's checks and the countdown's rollover. The tab frame's answer to "back to group buy":
 * StartJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class GroupBuyJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/**
	 * The account loggedOnList logs on with; the order form fills its phone field from it, and the
	 * checks type it back in as the valid 11-digit number.
	 */
	private static final String ACCOUNT = "13800000000";

	/**
	 * Tab frame of the current test; homeLoaded reads it, so it is assigned before that call.
	 */
	private SuningTabActivity tabs;

	@Test
	public void dealListWithTabsPagingAndRefresh() {
		GroupBuyListActivity list = openList();
		assertEquals("全部地区", text(list, R.id.tab_one_text));
		assertEquals("全部分类", text(list, R.id.tab_two_text));
		ListView rows = (ListView) list.findViewById(R.id.groupbuy_list);
		assertEquals("老码头火锅 双人套餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
		// Scrolling to the end asks for the second page; 16 rows means both pages of the default
		// city's deals are shown.
		scrollToEnd(rows);
		waitFor("page 2", () -> dataRows(rows) == 16);

		pick(list, R.id.tab_two_btn, 1, 0); // 美食 → 全部美食
		// Choosing a category reloads the list from its first page, so only the 5 food deals
		// remain.
		waitFor("the food deals", () -> dataRows(rows) == 5);
		assertEquals("全部美食", text(list, R.id.tab_two_text));
		assertEquals("湖南路烤鱼 双人餐", rowText(rows, 2, R.id.groupbuy_tv_goodsname));

		// The start of the server's log line for this query, which a pull-down must send once
		// more.
		String asked = "5 deals for {categoryId=1002, cityId=11, pageNumber=1";
		// Counted before the pull, so the wait needs exactly one more such request whatever the
		// earlier steps sent.
		int before = serverLines(asked);
		pullDown(rows);
		waitFor("the refresh", () -> serverLines(asked) == before + 1);
	}

	@Test
	public void nearbyDealsByDistance() {
		tabs = AppHost.tabs();
		Activity home = homeLoaded();
		home.findViewById(R.id.surrounding_tuangou).performClick();
		// AppHost.follow returns the activity the home tab started, which the test then drives
		// directly.
		GroupBuyNearListActivity near = (GroupBuyNearListActivity) AppHost.follow(home);
		ListView rows = (ListView) near.findViewById(R.id.groupbuy_list);
		// Within 1000 m of the fix (32.04, 118.78), preselected.
		waitFor("the deals within 1000 m", () -> dataRows(rows) == 8);
		// The first tab's label shows the radius that was preselected.
		assertEquals("1000m", text(near, R.id.tab_one_text));
		assertEquals("老码头火锅 双人套餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
		assertEquals("110m", rowText(rows, 1, R.id.groupbuy_tv_distance));

		// Picking an area replaces the radius filter, leaving the one deal in that area.
		pick(near, R.id.tab_one_btn, 6, 0); // 江宁区, the whole area: the distance is dropped
		waitFor("the deals in 江宁区", () -> dataRows(rows) == 1);
		pick(near, R.id.tab_one_btn, 1, 0); // 附近 → 500m: the area is dropped
		waitFor("the deals within 500 m", () -> dataRows(rows) == 7);
		// Counted before the sort is picked: the list already has 7 rows, so only a higher count
		// shows the sorted answer has arrived.
		int sorted = serverLines("sortType=07");
		pick(near, R.id.tab_three_btn, -1, 1); // 离我最近
		waitFor("the nearest first", () -> serverLines("sortType=07") > sorted && dataRows(rows) == 7);
		assertEquals("回味鸭血粉丝 单人餐", rowText(rows, 1, R.id.groupbuy_tv_goodsname));
	}

	@Test
	public void keywordSearch() {
		GroupBuyListActivity list = openList();
		list.findViewById(R.id.tv_title_search).performClick();
		// The title bar's search box opens the search screen on top of the list.
		GroupBuySearchActivity search = (GroupBuySearchActivity) AppHost.follow(list);
		((EditText) search.findViewById(R.id.et_title_search)).setText("双人");
		search.findViewById(R.id.btn_search).performClick();
		ListView rows = (ListView) search.findViewById(R.id.search_result_list);
		waitFor("the results", () -> dataRows(rows) == 3);
		assertEquals("左岸西餐厅 双人牛排套餐", rowText(rows, 2, R.id.groupbuy_tv_goodsname));
		click(rows, 1);
		// Tapping a result only records the start of the detail screen; the test reads the
		// intent's class and id instead of running it.
		Intent detail = AppHost.started(search);
		assertEquals(GroupBuyDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("00000000012002", detail.getStringExtra("id"));
	}

	@Test
	public void pageOfDealsOnTheMap() {
		GroupBuyListActivity list = openList();
		list.findViewById(R.id.btn_map).performClick();
		GroupBuyMapActivity map = (GroupBuyMapActivity) AppHost.follow(list);
		MapView view = (MapView) map.findViewById(R.id.bmapGroupbuy);
		// markers gives null until the map has its overlay, so the wait comes before any count.
		waitFor("the markers", () -> markers(view) != null);
		// The first page shows 12 of the 16 deals, and the panel starts on the first of them.
		assertEquals(12, markers(view).getAllItem().size());
		assertEquals("老码头火锅 双人套餐", text(map, R.id.tvGroupbuyName));
		// onTap is called through reflection with index 2 as a marker tap; later(1000) lets the
		// panel update before its name is read.
		ReflectionHelpers.callInstanceMethod(markers(view), "onTap", ClassParameter.from(int.class, 2));
		later(1000);
		assertEquals("蜀香园川菜馆 四人餐", text(map, R.id.tvGroupbuyName));

		// The next page: the panel shows its first deal, and a tap on the panel opens that one.
		map.findViewById(R.id.btnMapForwardPage).performClick();
		// The second page holds the remaining 4 deals, 16 − 12.
		waitFor("the next page", () -> markers(view) != null && markers(view).getAllItem().size() == 4);
		assertEquals("珠江路大酒店 标准间1晚", text(map, R.id.tvGroupbuyName));
		map.findViewById(R.id.llShowDetails).performClick();
		// The started intent carries the id of the deal the panel shows.
		assertEquals("2013", AppHost.started(map).getStringExtra("id"));

		// Locating: "正在定位..." shows until the fix arrives.
		map.findViewById(R.id.btnLocationSelf).performClick();
		// The dialog must already show right after the click, before any waiting lets the fix
		// arrive.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the fix", () -> !ShadowDialog.getLatestDialog().isShowing());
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
		// Two seconds let the timer take its first ticks before it is read.
		later(2000);
		TimerImageView timer = (TimerImageView) detail.findViewById(R.id.groupbuy_image_remaintime);
		// mTime's first element holds the days; the delta of 1 allows for a day boundary passing
		// between the two readings.
		assertEquals(days, ((int[]) ReflectionHelpers.getField(timer, "mTime"))[0], 1);
		assertEquals("立即购买", text(detail, R.id.groupbuy_btn_buynow));
	}

	@Test
	public void fullDescriptionPage() throws Exception {
		GroupBuyDetailActivity detail = openDetail(openList(), 1);
		detail.findViewById(R.id.mGroupBuyDetailLayout).performClick();
		GroupBuyDetailWebviewActivity page = (GroupBuyDetailWebviewActivity) AppHost.follow(detail);
		// The shadow WebView records the last URL it was asked to load, so no page is fetched.
		String url = shadowOf((WebView) page.findViewById(R.id.groupbuy_wview_goods_detil)).getLastLoadedUrl();
		// The description page is addressed by the deal's id as snProId, with tuanGouType=0.
		assertEquals("http://life.shop.example/lifesquare-mobile/groupbuy/goodsDescription.htm?tuanGouType=0&snProId=00000000012001", url);
	}

	@Test
	public void applicableShops() {
		GroupBuyDetailActivity detail = openDetail(openList(), 1);
		detail.findViewById(R.id.groupbuy_tv_address_more).performClick();
		GroupBuyAddressActivity shops = (GroupBuyAddressActivity) AppHost.follow(detail);
		ListView rows = (ListView) shops.findViewById(R.id.groupbuy_address_list);
		// Two applicable shops, each row with its name, location and route.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("一品火锅", rowText(rows, 1, R.id.groupbuy_tv_detil_addressname));
		assertEquals("玄武区珠江路88号", rowText(rows, 1, R.id.groupbuy_tv_location));
		assertEquals("公交9路珠江路站", rowText(rows, 1, R.id.groupbuy_tv_route));
	}

	@Test
	public void orderFormCreatesAnUnpaidOrder() {
		OrderFormActivity form = openForm(openDetail(loggedOnList(), 1));
		// The phone field starts with the logged-on account.
		assertEquals(ACCOUNT, text(form, R.id.etPhoneNum));
		((EditText) form.findViewById(R.id.etQuantity)).setText("2");
		// Setting the quantity recomputes the amount at once: 2 × ￥128.00 = ￥256.00.
		assertEquals("￥256.00", text(form, R.id.tvAmount));
		PaySelectActivity pay = submit(form);
		// The payment screen gets the new order's id and amount through its intent extras.
		String orderId = pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID);
		assertEquals("256.00", pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_AMOUNT));
		// The server logs exactly one line for this order: user, 2 pieces, 256.00, unpaid.
		assertEquals(1, serverLines("order " + orderId + ": user 100001 buys 2 × 老码头火锅 双人套餐 for 256.00, unpaid"));
	}

	@Test
	public void choosePaymentShowsTheEppAccountStatus() {
		GroupBuyListActivity list = loggedOnList();
		PaySelectActivity pay = submit(openForm(openDetail(list, 1)));
		// With the default quantity of one, the amount is the unit price, 128.00.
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
	public void payWithUnionPayNotPaidAsksToRetry() {
		PaySelectActivity pay = submit(openForm(openDetail(loggedOnList(), 1)));
		// The plug-in answers "not paid": the retry toast. (Paid: see the next tests.)
		payWithUnionPay(pay, false);
		assertEquals(pay.getString(R.string.payFailRetry), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payOnTheEppWapCashier() throws Exception {
		PaySelectActivity pay = submit(openForm(openDetail(loggedOnList(), 1)));
		String orderId = pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID);
		// Tapping that row starts the cashier screen; awaitStart waits until the start is
		// recorded.
		pay.findViewById(R.id.rlWithEbuy).performClick();
		awaitStart(pay, EppWapPayActivity.class);
		Intent started = AppHost.started(pay);
		// The start was only recorded, so the cashier activity is built and set up by hand from
		// the same intent.
		EppWapPayActivity epp = Robolectric.buildActivity(EppWapPayActivity.class, started).setup().get();
		WebView web = (WebView) epp.findViewById(R.id.epp_recharge_webview);
		String cashier = shadowOf(web).getLastLoadedUrl();
		assertEquals("https://pay.shop.example/epp/wapCashier.htm?orderNo=" + orderId, cashier);

		// The cashier loaded. (Its title hides the progress dialog on a device; Robolectric's WebView gives the URL as the title.)
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageFinished is called by hand, as the shadow WebView runs no page loads of its own.
		client.onPageFinished(web, cashier);

		// Paid (the test's own call): the page goes on to the success page, which the client catches.
		GroupBuys.markPaid(orderId);
		String success = link(fetch(cashier));
		assertTrue(success, success.contains("groupbuy/NewEppPaySuccessPage") && success.contains("is_success=T"));
		// Handing the success URL to the client must finish the cashier, checked next.
		client.shouldOverrideUrlLoading(web, success);
		assertTrue(epp.isFinishing());
		// The cashier's result is delivered to the payment screen by hand, as each activity here
		// runs on its own; idle then lets the payment screen show its alert.
		shadowOf((Activity) pay).receiveResult(started, shadowOf((Activity) epp).getResultCode(), shadowOf((Activity) epp).getResultIntent());
		idle();
		assertEquals(pay.getString(R.string.paySuccessRedirect), alert());
	}

	@Test
	public void afterPayingSeeTheOrderOrGoBackToGroupBuy() {
		GroupBuyDetailActivity detail = openDetail(loggedOnList(), 1);
		PaySelectActivity pay = submit(openForm(detail));
		// With true the payment comes back paid, and the success alert asks where to go next.
		payWithUnionPay(pay, true);
		assertEquals(pay.getString(R.string.paySuccessRedirect), alert());
		// Choosing 查看订单 opens the order detail with the same order id and closes the payment
		// screen.
		confirm("查看订单");
		Intent order = AppHost.started(pay);
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID), order.getStringExtra("orderId"));
		assertTrue(pay.isFinishing());

		// A second order from the same detail screen tries the alert's other button.
		pay = submit(openForm(detail));
		payWithUnionPay(pay, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_negative).performClick(); // 继续逛逛
		Intent back = AppHost.started(pay);
		assertEquals(SuningTabActivity.class.getName(), back.getComponent().getClassName());
		// The tab frame is started with the action that switches it to the group-buy tab.
		assertEquals(SuningTabActivity.TAB_CHANGED_GROUP_BUY_ACTION, back.getAction());
	}

	@Test
	public void orderFormChecksQuantityPhoneAndLogon() {
		OrderFormActivity form = openForm(openDetail(loggedOnList(), 1));
		EditText quantity = (EditText) form.findViewById(R.id.etQuantity);
		EditText phone = (EditText) form.findViewById(R.id.etPhoneNum);
		// Orders sent so far; the last check expects none added after all the refused submits.
		int orders = serverLines("submitOrderInfo.json");
		// Quantity: 1 to 99, whatever is tapped or typed.
		form.findViewById(R.id.btnQttMinus).performClick();
		assertEquals("1", quantity.getText().toString());
		// Typed 150 is cut back to 99 with a toast, and the amount follows: 99 × ￥128.00 =
		// ￥12672.00.
		quantity.setText("150");
		assertEquals("99", quantity.getText().toString());
		assertEquals("每单最多购买99份", ShadowToast.getTextOfLatestToast());
		assertEquals("￥12672.00", text(form, R.id.tvAmount));
		// Plus at 99 keeps 99.
		form.findViewById(R.id.btnQttAdd).performClick();
		assertEquals("99", quantity.getText().toString());
		// An empty quantity is refused on submit with invalidQuantity.
		quantity.setText("");
		form.findViewById(R.id.btnPostBill).performClick();
		assertEquals(form.getString(R.string.invalidQuantity), ShadowToast.getTextOfLatestToast());
		quantity.setText("3");
		// Phone: 11 digits starting with 1.
		phone.setText("1380000000");
		form.findViewById(R.id.btnPostBill).performClick();
		assertEquals(form.getString(R.string.invalidPhoneNum), ShadowToast.getTextOfLatestToast());
		// Logged off meanwhile: the form sends the user to log on.
		phone.setText(ACCOUNT);
		// The logoff comes after the form opened, so the logon is checked again on submit.
		logOff();
		form.findViewById(R.id.btnPostBill).performClick();
		assertEquals(form.getString(R.string.needSignInFirst), ShadowToast.getTextOfLatestToast());
		assertEquals(LogonActivity.class.getName(), AppHost.started(form).getComponent().getClassName());
		// idle runs whatever the refused submits queued, so a stray order request would show up in
		// the count.
		idle();
		assertEquals("no order was sent", orders, serverLines("submitOrderInfo.json"));
	}

	@Test
	public void countdownRollsOverHoursAndDays() {
		// Pairs of rows, each a start time and the time one tick later as days, hours, minutes,
		// seconds: 1 d 0:00:00 becomes 0 d 23:59:59, and 1 d 1:00:00 becomes 1 d 0:59:59.
		int[][] fromTo = { { 1, 0, 0, 0 }, { 0, 23, 59, 59 }, { 1, 1, 0, 0 }, { 1, 0, 59, 59 } };
		// Steps by 2 to take one pair at a time.
		for (int i = 0; i < fromTo.length; i += 2) {
			// The timer counts the array it is given down in place, so it gets a copy and the
			// original serves as the failure message.
			int[] time = fromTo[i].clone();
			new TimerImageView(RuntimeEnvironment.getApplication(), null).startTimer(time);
			idle(); // the first tick: one second less
			assertArrayEquals(Arrays.toString(fromTo[i]), fromTo[i + 1], time);
		}
	}

	private GroupBuyListActivity openList() {
		tabs = AppHost.tabs();
		homeLoaded();
		// tab switches the frame to the group-buy tab and returns that tab's activity.
		GroupBuyListActivity list = tab(tabs, SuningTabActivity.GROUP_BUY_TAB);
		ListView rows = (ListView) list.findViewById(R.id.groupbuy_list);
		// Any row means the first page has arrived.
		waitFor("the deals", () -> dataRows(rows) > 0);
		return list;
	}

	/** The list, with the test user logged on after the start. */
	private GroupBuyListActivity loggedOnList() {
		GroupBuyListActivity list = openList();
		// The logon comes after the list is open, so the list itself was loaded logged off.
		AppHost.logOn(ACCOUNT, "test1234");
		return list;
	}

	/** Logs off through the app's own logoff processor, as the personal centre does. */
	private static void logOff() {
		// Replies collects the processor's answers, and await blocks until the logoff success
		// message arrives.
		Screens.Replies replies = new Screens.Replies();
		new LogoffProcessor(replies).sendRequest();
		replies.await(SuningLifeHandleMessage.MSG_LOG_OFF_SUCCESS);
	}

	/** Registers a new user through the app's own processors, with the SMS code the server sent. */
	private static void register(String phone, String password) {
		Screens.Replies replies = new Screens.Replies();
		// The first request registers and has the server send an SMS code; smsCode reads it back
		// so the check request can complete.
		new RegisterProcessor(replies).sendRequest(phone, password, password, null, "N");
		replies.await(SuningLifeHandleMessage.MSG_NEW_REGISTER_SUCCESS);
		new RegisterCheckProcessor(replies).sendRequest(smsCode(phone), "Y");
		replies.await(SuningLifeHandleMessage.MSG_REGISTER_SUCCESS);
	}

	/** The home tab, once it has its city and the group-buy filter lists. */
	private Activity homeLoaded() {
		waitFor("the city and the deal categories", () -> SuningLifeApplication.getInstance().selectedCity != null
				&& !SuningLifeApplication.getInstance().mGroupTypeList.isEmpty());
		// The home tab is whatever activity the tab frame shows at that point.
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private static GroupBuyDetailActivity openDetail(GroupBuyListActivity list, int position) {
		click((ListView) list.findViewById(R.id.groupbuy_list), position);
		GroupBuyDetailActivity detail = (GroupBuyDetailActivity) AppHost.follow(list);
		// The deal's name stays empty until the detail answer arrives, so a non-empty name means
		// the screen is filled.
		waitFor("the deal", () -> text(detail, R.id.groupbuy_tv_goodsname).length() > 0);
		return detail;
	}

	private static OrderFormActivity openForm(GroupBuyDetailActivity detail) {
		detail.findViewById(R.id.groupbuy_btn_buynow).performClick();
		return (OrderFormActivity) AppHost.follow(detail);
	}

	/** Submits the form; the payment screen it opens, once it has the account status. */
	private static PaySelectActivity submit(OrderFormActivity form) {
		// The payment screen shows a dialog while it asks for the account status; once it closes,
		// the account row can be checked.
		form.findViewById(R.id.btnPostBill).performClick();
		awaitStart(form, PaySelectActivity.class);
		PaySelectActivity pay = (PaySelectActivity) AppHost.follow(form);
		waitFor("the account status", () -> !ShadowDialog.getLatestDialog().isShowing());
		return pay;
	}

	/** The first link of a page. */
	private static String link(String html) {
		// Finds the first href="..." value in the HTML; without one the result is empty, and the
		// caller's contains check then fails.
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		return m.find() ? m.group(1) : "";
	}
}
