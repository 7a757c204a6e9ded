package com.mivaro.mobile.life.coupons;

import static com.mivaro.mobile.life.host.Screens.awaitAlert;
import static com.mivaro.mobile.life.host.Screens.awaitToast;
import static com.mivaro.mobile.life.host.Screens.detail;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.open;
import static com.mivaro.mobile.life.host.Screens.pick;
import static com.mivaro.mobile.life.host.Screens.pullDown;
import static com.mivaro.mobile.life.host.Screens.rows;
import static com.mivaro.mobile.life.host.Screens.scrollToEnd;
import static com.mivaro.mobile.life.host.Screens.serverLines;
import static com.mivaro.mobile.life.host.Screens.switchCity;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static com.mivaro.mobile.life.host.Screens.xuanwuList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponSearchActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The coupons, as a user runs them from the home tab: the list, the search, the detail, collecting
 * and sending to a phone. Coupons taken here (collected 9007, sent 9004) are not the ones whose
 * counts are checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class CouponJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/** The coupon list opened from the home tab, its first page shown. */
	private static Activity couponList(Activity home) {
		home.findViewById(R.id.coupon).performClick();
		Activity list = open(home, CouponListActivity.class).get();
		waitFor("the coupons", () -> coupons((ListView) list.findViewById(R.id.lvCouponList)).size() > 0);
		return list;
	}

	/** Taps the coupon list's row and shows the coupon's detail. */
	private static Activity detailOf(Activity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.lvCouponList)).performItemClick(row);
		return loaded(open(list, CouponDetailActivity.class).get());
	}

	private static Activity loaded(Activity detail) {
		waitFor("the coupon", () -> text(detail, R.id.couponName).length() > 0);
		return detail;
	}

	private static List<String> coupons(AdapterView<?> list) {
		return rows(list, R.id.coupon_item_coupon_name);
	}

	/** Types the number into the detail's send dialog and confirms. */
	private static void sendTo(Activity detail, String number) {
		detail.findViewById(R.id.sendToPhoneBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phoneNumEt)).setText(number);
		dialog.findViewById(R.id.button_positive).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void couponListNearbyOrCityWideWithTabsAndPaging() {
		Activity home = home();
		Activity list = couponList(home);
		ListView rows = (ListView) list.findViewById(R.id.lvCouponList);
		// Located in the city: the coupons within 1 km, nearest first, each row its own coupon.
		assertEquals("[1000m, 全部分类, 离我最近]", Arrays.asList(text(list, R.id.tab_one_text),
				text(list, R.id.tab_two_text), text(list, R.id.tab_three_text)).toString());
		assertEquals("[回味鸭血粉丝满30减5, 老码头火锅满100减20, 新街口国际影城观影立减10元, 丝域美发洗剪吹8折, "
				+ "蜀香园50元代金券, 蜀香园午市8折券, 左岸西餐厅双人套餐立减30元, 金陵之声KTV欢唱9折券, 德基健身单次体验券]",
				coupons(rows).toString());
		assertEquals("[回味鸭血粉丝, 老码头火锅]", rows(rows, R.id.coupon_item_commercial_name).subList(0, 2).toString());
		assertEquals("2030年12月31日", rows(rows, R.id.coupon_item_validity_date).get(0));

		pick(list, R.id.tab_three_btn, -1, 2);
		waitFor("the most taken first", () -> coupons(rows).indexOf("新街口国际影城观影立减10元") == 0);
		assertEquals("下载最多", text(list, R.id.tab_three_text));
		pick(list, R.id.tab_two_btn, 1, 0);
		waitFor("the food", () -> coupons(rows).size() == 5);
		pick(list, R.id.tab_two_btn, 0, 0);
		waitFor("every category again", () -> coupons(rows).size() == 9);
		pick(list, R.id.tab_one_btn, 0, 0);
		// The whole city: two pages (the list may ask for the second as soon as the first shows).
		waitFor("the whole city's first page", () -> coupons(rows).size() >= 12);
		scrollToEnd(rows);
		waitFor("the second page", () -> coupons(rows).size() == 15);
		shadowOf(rows).performItemClick(0);
		Intent detail = AppHost.started(list);
		assertEquals("9007", detail.getStringExtra("couponId"));
		assertEquals("1", detail.getStringExtra("flag"));

		// In another city than the located one: that city's coupons, without distances.
		switchCity(home, "北京");
		Activity beijing = couponList(home);
		ListView all = (ListView) beijing.findViewById(R.id.lvCouponList);
		assertEquals("[三里屯烤鸭满300减50, 中关村火锅城9折券]", coupons(all).toString());
		shadowOf(all).performItemClick(1);
		assertNull(AppHost.started(beijing).getStringExtra("distance"));
	}

	/** The history is the search screen's own, as for merchants: HomeRulesTest. */
	@Test
	public void couponKeywordSearchWithItsTabs() {
		Activity home = home();
		Activity s = search(couponList(home), "影城");
		assertEquals("请输入优惠券名称", ((EditText) s.findViewById(R.id.et_title_search)).getHint().toString());
		ListView results = (ListView) s.findViewById(R.id.search_result_list);
		waitFor("the results", () -> coupons(results).size() == 2);
		assertEquals("[新街口国际影城观影立减10元, 万达影城爆米花套餐券]", coupons(results).toString());
		pick(s, R.id.tab_three_btn, -1, 3);
		waitFor("the newest first", () -> coupons(results).indexOf("万达影城爆米花套餐券") == 0);
		assertEquals("最新发布", text(s, R.id.tab_three_text));
		shadowOf(results).performItemClick(0);
		Intent detail = AppHost.started(s);
		assertEquals("9015", detail.getStringExtra("couponId"));
		assertEquals("1", detail.getStringExtra("flag"));

		// In another city than the located one: a city-wide search, without distances.
		switchCity(home, "北京");
		Activity cityWide = search(couponList(home), "火锅");
		ListView found = (ListView) cityWide.findViewById(R.id.search_result_list);
		waitFor("the city's results", () -> coupons(found).size() == 1);
		shadowOf(found).performItemClick(0);
		assertFalse(AppHost.started(cityWide).hasExtra("distance"));
	}

	/** The coupon search opened from the list, after a search for that keyword. */
	private static Activity search(Activity list, String keyword) {
		list.findViewById(R.id.tv_title_search).performClick();
		Activity s = open(list, CouponSearchActivity.class).get();
		((EditText) s.findViewById(R.id.et_title_search)).setText(keyword);
		s.findViewById(R.id.btn_search).performClick();
		return s;
	}

	@Test
	public void couponDetailFromTheListAndAMerchantWithItsRulePageAndPicture() throws Exception {
		Activity home = home();
		Activity fromList = detailOf(couponList(home), 0);
		assertEquals("回味鸭血粉丝满30减5", text(fromList, R.id.couponName));
		assertEquals("2024年02月15日-2030年12月31日", text(fromList, R.id.coupon_detail_date));
		assertEquals("890", text(fromList, R.id.tv_download_num));
		assertEquals("回味鸭血粉丝", text(fromList, R.id.commercial_list_tv_name));
		assertEquals("109m", text(fromList, R.id.commercial_list_tv_distance));
		assertEquals("[玄武区, 小吃快餐, 新街口]", Arrays.asList(text(fromList, R.id.commercial_list_tv_district),
				text(fromList, R.id.commercial_list_tv_categoryB), text(fromList, R.id.commercial_list_tv_route)).toString());
		assertEquals(View.VISIBLE, fromList.findViewById(R.id.coupon_commmercial_info_layout).getVisibility());
		assertEquals(View.VISIBLE, fromList.findViewById(R.id.coupon_send_collect_layout).getVisibility());
		String rule = shadowOf((WebView) fromList.findViewById(R.id.coupon_practice_rule_content)).getLastLoadedUrl();
		assertEquals("http://life.shop.example/lifesquare-mobile/couponSearch/couponRule.htm?couponId=9005", rule);
		fromList.findViewById(R.id.layoutCommercialInfo).performClick();
		Intent merchant = AppHost.started(fromList);
		assertEquals("11004", merchant.getStringExtra("branchId"));
		assertEquals("CouponDetailActivity", merchant.getStringExtra("fromActivity"));

		// The picture, pulled down to full screen, then saved. (A first touch lets the page settle
		// where the app puts it once laid out: Robolectric lays out only as its clock runs.)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View page = fromList.findViewById(R.id.coupon_detail_sv);
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 10, 0));
		later(500);
		pullDown(page);
		assertTrue("the save button shows", fromList.findViewById(R.id.btn_filter_right_download).isClickable());
		fromList.findViewById(R.id.btn_filter_right_download).performClick();
		awaitToast("下载图片成功");
		Intent scan = shadowOf(fromList).getBroadcastIntents().get(shadowOf(fromList).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		// The coupon's own picture, the one the gallery shows.
		assertEquals("9005.png", new File(scan.getData().getPath()).getName());
		assertTrue(new File(scan.getData().getPath()).length() > 0);

		// From a merchant's voucher row: no merchant block. (From my coupons: MyLifeJobsTest.)
		Activity shop = detail(xuanwuList(home), 0).get();
		shop.findViewById(R.id.rlDiscount01).performClick();
		Activity fromShop = loaded(open(shop, CouponDetailActivity.class).get());
		assertEquals("蜀香园50元代金券", text(fromShop, R.id.couponName));
		assertEquals(View.GONE, fromShop.findViewById(R.id.coupon_commmercial_info_layout).getVisibility());
		assertEquals(View.VISIBLE, fromShop.findViewById(R.id.coupon_send_collect_layout).getVisibility());
	}

	@Test
	public void collectACouponOnce() {
		SuningLifeApplication.getInstance().setLoginStatus(false);
		Activity list = couponList(home());
		Activity detail = detailOf(list, 2);
		assertEquals("新街口国际影城观影立减10元", text(detail, R.id.couponName));
		detail.findViewById(R.id.collectionBtn).performClick();
		assertEquals("logged off: the logon screen", LogonActivity.class.getName(),
				AppHost.started(detail).getComponent().getClassName());

		AppHost.logOn("13800000000", "test1234");
		int downloads = Integer.parseInt(text(detail, R.id.tv_download_num));
		detail.findViewById(R.id.collectionBtn).performClick();
		awaitAlert("收藏成功");
		detail.findViewById(R.id.collectionBtn).performClick();
		awaitAlert("您已收藏过该优惠券");
		assertEquals(1, serverLines("user 100001 collects coupon 9007"));
		Activity again = detailOf(list, 2);
		assertEquals(String.valueOf(downloads + 1), text(again, R.id.tv_download_num));
	}

	@Test
	public void sendACouponToAPhone() {
		Activity list = couponList(home());
		AppHost.logOn("13800000000", "test1234");
		Activity detail = detailOf(list, 1);
		assertEquals("老码头火锅满100减20", text(detail, R.id.couponName));
		int sent = serverLines("sendCouponMsg.json");
		for (String number : new String[] { "12345", "123456789012", "phone" }) {
			// The screen's own check: not sent.
			sendTo(detail, number);
			assertEquals("手机号应输入11位的数字！", ShadowToast.getTextOfLatestToast());
			assertEquals(sent, serverLines("sendCouponMsg.json"));
		}
		sendTo(detail, "13912345678");
		awaitAlert("发送成功");
		assertEquals(1, serverLines("SMS to 13912345678: 【优惠券】老码头火锅满100减20，每桌限用1张，酒水除外。"
				+ "凭此短信到老码头火锅（玄武区中山东路9号天时国际3楼）使用，有效期至2030-12-31。"));
	}

	@Test
	public void theServersRefusalsShowItsText() {
		Activity home = home();
		AppHost.logOn("13800000000", "test1234");
		Intent gone = new Intent(home, CouponDetailActivity.class).putExtra("couponId", "9999").putExtra("flag", "2");
		Robolectric.buildActivity(CouponDetailActivity.class, gone).setup();
		awaitToast("优惠券不存在");

		// Eleven digits pass the screen's own check; the server refuses a number not starting with 1.
		sendTo(detailOf(couponList(home), 1), "23912345678");
		awaitAlert("手机号码格式不正确");
	}
}
