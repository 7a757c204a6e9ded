package com.mivaro.mobile.life.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.ui.cityswitch.CitySwitchActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponSearchActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LifeServer;

/**
 * The coupons, as a user runs them from the home tab: the list, the search, the detail, collecting
 * and sending to a phone. Coupons taken here (collected 9007, sent 9004) are not the ones whose
 * counts are checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class CouponJobsTest {

	/** The home tab once it shows the located city's districts (its filter lists are loaded). */
	private static Activity home() {
		Activity home = AppHost.tabs().getLocalActivityManager().getCurrentActivity();
		waitFor("the districts", () -> ((AdapterView<?>) home.findViewById(R.id.homegridview)).getCount() > 0);
		return home;
	}

	/** The coupon list opened from the home tab, its first page shown. */
	private static Activity couponList(Activity home) {
		home.findViewById(R.id.coupon).performClick();
		Activity list = open(home, CouponListActivity.class).get();
		waitFor("the coupons", () -> coupons((ListView) list.findViewById(R.id.lvCouponList)).size() > 0);
		return list;
	}

	/** Taps the coupon list's row and shows the coupon's detail. */
	private static Activity detail(Activity list, int row) {
		shadowOf((ListView) list.findViewById(R.id.lvCouponList)).performItemClick(row);
		return shown(open(list, CouponDetailActivity.class).get());
	}

	private static Activity shown(Activity detail) {
		waitFor("the coupon", () -> text(detail, R.id.couponName).length() > 0);
		return detail;
	}

	private static void waitFor(String what, BooleanSupplier done) {
		assertTrue("no " + what, AppHost.idleUntil(done, 20000));
	}

	/** Builds and shows the activity {@code from} started last. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent next = shadow(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	private static ShadowActivity shadow(Activity activity) {
		return (ShadowActivity) Shadow.extract(activity);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of the views with that id in each row of the list. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null) {
				texts.add(((TextView) row.findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	private static List<String> coupons(AdapterView<?> list) {
		return rows(list, R.id.coupon_item_coupon_name);
	}

	private static List<String> tabs(Activity activity) {
		return Arrays.asList(text(activity, R.id.tab_one_text), text(activity, R.id.tab_two_text),
				text(activity, R.id.tab_three_text));
	}

	/** Opens a filter tab's panel and taps a row of one of its lists. */
	private static void filter(Activity activity, int tab, int listId, int position) {
		if (tab != 0) {
			activity.findViewById(tab).performClick();
		}
		waitFor("the filter panel", () -> activity.findViewById(listId) != null);
		shadowOf((ListView) activity.findViewById(listId)).performItemClick(position);
	}

	private static void later(long millis) {
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
		later(50);
	}

	/** Waits until the screen's latest dialog shows this text. */
	private static void alert(String text) {
		waitFor(text, () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View message = dialog == null ? null : dialog.findViewById(R.id.message);
			return message != null && text.equals(((TextView) message).getText().toString());
		});
	}

	private static int logged(String part) {
		int n = 0;
		for (String line : LifeServer.log()) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void couponListNearbyOrCityWideWithTabsAndPaging() {
		Activity home = home();
		Activity list = couponList(home);
		ListView rows = (ListView) list.findViewById(R.id.lvCouponList);
		// Located in the city: the coupons within 1 km, nearest first, each row its own coupon.
		assertEquals("[1000m, 全部分类, 离我最近]", tabs(list).toString());
		assertEquals("[回味鸭血粉丝满30减5, 老码头火锅满100减20, 新街口国际影城观影立减10元, 丝域美发洗剪吹8折, "
				+ "蜀香园50元代金券, 蜀香园午市8折券, 左岸西餐厅双人套餐立减30元, 金陵之声KTV欢唱9折券, 德基健身单次体验券]",
				coupons(rows).toString());
		assertEquals("[回味鸭血粉丝, 老码头火锅]", rows(rows, R.id.coupon_item_commercial_name).subList(0, 2).toString());
		assertEquals("2030年12月31日", rows(rows, R.id.coupon_item_validity_date).get(0));

		filter(list, R.id.tab_three_btn, R.id.tab_right_list, 2);
		waitFor("the most taken first", () -> coupons(rows).indexOf("新街口国际影城观影立减10元") == 0);
		assertEquals("下载最多", text(list, R.id.tab_three_text));
		filter(list, R.id.tab_two_btn, R.id.tab_left_list, 1);
		filter(list, 0, R.id.tab_right_list, 0);
		waitFor("the food", () -> coupons(rows).size() == 5);
		filter(list, R.id.tab_two_btn, R.id.tab_left_list, 0);
		filter(list, 0, R.id.tab_right_list, 0);
		waitFor("every category again", () -> coupons(rows).size() == 9);
		filter(list, R.id.tab_one_btn, R.id.tab_left_list, 0);
		filter(list, 0, R.id.tab_right_list, 0);
		waitFor("the whole city's first page", () -> coupons(rows).size() == 12);
		rows.setSelection(rows.getCount() - 1);
		waitFor("the second page", () -> coupons(rows).size() == 15);
		shadowOf(rows).performItemClick(0);
		Intent detail = shadow(list).getNextStartedActivity();
		assertEquals("9007", detail.getStringExtra("couponId"));
		assertEquals("1", detail.getStringExtra("flag"));

		// In another city than the located one: that city's coupons, without distances.
		home.findViewById(R.id.city_select).performClick();
		ActivityController<CitySwitchActivity> picker = open(home, CitySwitchActivity.class);
		ListView cities = (ListView) picker.get().findViewById(R.id.cityswitch_listview);
		waitFor("cities", () -> cities.getAdapter().getCount() > 0);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("北京".equals(((CityListInfo) cities.getAdapter().getItem(i)).cityName)) {
				shadowOf(cities).performItemClick(i);
			}
		}
		shadow(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadow(picker.get()).getResultIntent());
		waitFor("Beijing's districts", () -> rows((AdapterView<?>) home.findViewById(R.id.homegridview),
				R.id.tvHomeWholeRegion).contains("朝阳区"));
		Activity beijing = couponList(home);
		ListView all = (ListView) beijing.findViewById(R.id.lvCouponList);
		assertEquals("[三里屯烤鸭满300减50, 中关村火锅城9折券]", coupons(all).toString());
		shadowOf(all).performItemClick(1);
		assertNull(shadow(beijing).getNextStartedActivity().getStringExtra("distance"));
	}

	@Test
	public void couponKeywordSearchWithItsHistory() {
		Activity list = couponList(home());
		list.findViewById(R.id.tv_title_search).performClick();
		ActivityController<CouponSearchActivity> search = open(list, CouponSearchActivity.class);
		Activity s = search.get();
		assertEquals("请输入优惠券名称", ((EditText) s.findViewById(R.id.et_title_search)).getHint().toString());
		((EditText) s.findViewById(R.id.et_title_search)).setText("影城");
		s.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) s.findViewById(R.id.search_result_list);
		waitFor("the results", () -> coupons(results).size() == 2);
		assertEquals("[新街口国际影城观影立减10元, 万达影城爆米花套餐券]", coupons(results).toString());
		filter(s, R.id.tab_three_btn, R.id.tab_right_list, 3);
		waitFor("the newest first", () -> coupons(results).indexOf("万达影城爆米花套餐券") == 0);
		assertEquals("最新发布", text(s, R.id.tab_three_text));
		shadowOf(results).performItemClick(0);
		Intent detail = shadow(s).getNextStartedActivity();
		assertEquals("9015", detail.getStringExtra("couponId"));
		assertEquals("1", detail.getStringExtra("flag"));
		search.pause().stop().destroy();

		list.findViewById(R.id.tv_title_search).performClick();
		Activity again = open(list, CouponSearchActivity.class).get();
		assertEquals("[影城]", rows((ListView) again.findViewById(R.id.search_history_list),
				R.id.groupbuy_tv_history_text).toString());
	}

	@Test
	public void couponDetailFromTheListAMerchantAndMyCouponsWithItsRulePageAndPicture() throws Exception {
		Activity home = home();
		Activity list = couponList(home);
		Activity fromList = detail(list, 0);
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
		assertTrue(get(rule).contains("使用规则：全天可用，不找零"));
		fromList.findViewById(R.id.layoutCommercialInfo).performClick();
		Intent merchant = shadow(fromList).getNextStartedActivity();
		assertEquals("11004", merchant.getStringExtra("branchId"));
		assertEquals("CouponDetailActivity", merchant.getStringExtra("fromActivity"));

		// The picture, pulled down to full screen, then saved. (A first touch lets the page settle
		// where the app puts it once laid out: Robolectric lays out only as its clock runs.)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View page = fromList.findViewById(R.id.coupon_detail_sv);
		touch(page, MotionEvent.ACTION_DOWN, 10);
		touch(page, MotionEvent.ACTION_UP, 10);
		later(500);
		touch(page, MotionEvent.ACTION_DOWN, 10);
		for (int y : new int[] { 40, 100, 300, 600 }) {
			touch(page, MotionEvent.ACTION_MOVE, y);
		}
		touch(page, MotionEvent.ACTION_UP, 600);
		assertTrue("the save button shows", fromList.findViewById(R.id.btn_filter_right_download).isClickable());
		fromList.findViewById(R.id.btn_filter_right_download).performClick();
		waitFor("the saved picture", () -> "下载图片成功".equals(ShadowToast.getTextOfLatestToast()));
		Intent scan = shadowOf(fromList).getBroadcastIntents().get(shadowOf(fromList).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertTrue(new File(scan.getData().getPath()).length() > 0);

		// From a merchant's voucher row: no merchant block.
		((AdapterView<?>) home.findViewById(R.id.homegridview)).performItemClick(null, 0, 0);
		Activity merchants = open(home, CommercialListActivity.class).get();
		ListView rows = (ListView) merchants.findViewById(R.id.lvCommercialList);
		waitFor("the merchants", () -> rows.getAdapter().getCount() > 2);
		shadowOf(rows).performItemClick(1);
		Activity shop = open(merchants, CommercialDetailActivity.class).get();
		waitFor("the merchant", () -> text(shop, R.id.tvCommercialDetailName).equals("蜀香园川菜馆"));
		shop.findViewById(R.id.rlDiscount01).performClick();
		Activity fromShop = shown(open(shop, CouponDetailActivity.class).get());
		assertEquals("蜀香园50元代金券", text(fromShop, R.id.couponName));
		assertEquals(View.GONE, fromShop.findViewById(R.id.coupon_commmercial_info_layout).getVisibility());
		assertEquals(View.VISIBLE, fromShop.findViewById(R.id.coupon_send_collect_layout).getVisibility());

		// As "my coupons" opens it: no send and collect buttons.
		Intent mine = new Intent(home, CouponDetailActivity.class).putExtra("couponId", "9003").putExtra("flag", "2");
		Activity fromMine = shown(Robolectric.buildActivity(CouponDetailActivity.class, mine).setup().get());
		assertEquals("左岸西餐厅", text(fromMine, R.id.commercial_list_tv_name));
		assertEquals(View.INVISIBLE, fromMine.findViewById(R.id.commercial_list_tv_distance).getVisibility());
		assertEquals(View.GONE, fromMine.findViewById(R.id.coupon_send_collect_layout).getVisibility());
	}

	@Test
	public void collectACouponOnce() {
		SuningLifeApplication.getInstance().setLoginStatus(false);
		Activity list = couponList(home());
		Activity detail = detail(list, 2);
		assertEquals("新街口国际影城观影立减10元", text(detail, R.id.couponName));
		detail.findViewById(R.id.collectionBtn).performClick();
		assertEquals("logged off: the logon screen", LogonActivity.class.getName(),
				shadow(detail).getNextStartedActivity().getComponent().getClassName());

		AppHost.logOn("13800000000", "test1234");
		int downloads = Integer.parseInt(text(detail, R.id.tv_download_num));
		detail.findViewById(R.id.collectionBtn).performClick();
		alert("收藏成功");
		detail.findViewById(R.id.collectionBtn).performClick();
		alert("您已收藏过该优惠券");
		assertEquals(1, logged("user 100001 collects coupon 9007"));
		Activity again = detail(list, 2);
		assertEquals(String.valueOf(downloads + 1), text(again, R.id.tv_download_num));
	}

	@Test
	public void sendACouponToAPhone() {
		Activity list = couponList(home());
		AppHost.logOn("13800000000", "test1234");
		Activity detail = detail(list, 1);
		assertEquals("老码头火锅满100减20", text(detail, R.id.couponName));
		int sent = logged("sendCouponMsg.json");
		for (String number : new String[] { "12345", "123456789012", "13912345678" }) {
			detail.findViewById(R.id.sendToPhoneBtn).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.phoneNumEt)).setText(number);
			dialog.findViewById(R.id.button_positive).performClick();
			assertFalse(dialog.isShowing());
			if (!number.equals("13912345678")) {
				// The screen's own check: not sent.
				assertEquals("手机号应输入11位的数字！", ShadowToast.getTextOfLatestToast());
				assertEquals(sent, logged("sendCouponMsg.json"));
			}
		}
		alert("发送成功");
		assertEquals(1, logged("SMS to 13912345678: 【优惠券】老码头火锅满100减20，每桌限用1张，酒水除外。"
				+ "凭此短信到老码头火锅（玄武区中山东路9号天时国际3楼）使用，有效期至2030-12-31。"));
	}

	@Test
	public void theServersRefusalsShowItsText() {
		Activity home = home();
		AppHost.logOn("13800000000", "test1234");
		Intent gone = new Intent(home, CouponDetailActivity.class).putExtra("couponId", "9999").putExtra("flag", "2");
		Robolectric.buildActivity(CouponDetailActivity.class, gone).setup();
		waitFor("the refusal", () -> "优惠券不存在".equals(ShadowToast.getTextOfLatestToast()));

		// Letters pass the screen's own check; the server refuses them.
		Activity detail = detail(couponList(home), 1);
		detail.findViewById(R.id.sendToPhoneBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.phoneNumEt)).setText("phone");
		dialog.findViewById(R.id.button_positive).performClick();
		alert("手机号码格式不正确");
	}
}
