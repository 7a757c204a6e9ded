/*
 * Runs the home tab and the merchant screens from the app's start through AppHost and the Screens
 * helpers, checking views against the server's data and its request log. Most tests start at
 * home(), then reach a district's merchant list through xuanwuList and a merchant's detail through
 * detail; each opened activity is driven from the intent its parent started. waitFor is used for
 * server answers, laterUntil for animations or delayed work up to a limit in milliseconds. Request
 * counts from the server log are taken before an action and compared after it, so each check
 * measures only that action.
 */
package com.mivaro.mobile.life.home;

import static com.mivaro.mobile.life.host.Screens.confirm;
import static com.mivaro.mobile.life.host.Screens.detail;
import static com.mivaro.mobile.life.host.Screens.footer;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.laterUntil;
import static com.mivaro.mobile.life.host.Screens.loaded;
import static com.mivaro.mobile.life.host.Screens.markers;
import static com.mivaro.mobile.life.host.Screens.names;
import static com.mivaro.mobile.life.host.Screens.open;
import static com.mivaro.mobile.life.host.Screens.pick;
import static com.mivaro.mobile.life.host.Screens.pullDown;
import static com.mivaro.mobile.life.host.Screens.rows;
import static com.mivaro.mobile.life.host.Screens.scrollToEnd;
import static com.mivaro.mobile.life.host.Screens.serverLines;
import static com.mivaro.mobile.life.host.Screens.switchCity;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static com.mivaro.mobile.life.host.Screens.xuanwuList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialOtherDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commercialhome.CommercialLookForActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialSearchActivity;
import com.mivaro.mobile.life.ui.commercial.commercialmapdetails.SuningLifeMapActivity;
import com.mivaro.mobile.life.ui.component.Carousel;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.LifeServer;

/** The home tab and the merchant screens, and the pictures' caches with their clearing, as a user runs them from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class HomeJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	@Test
	public void homeLocatesShowsTheCitysDistrictsAndOpensACategory() {
		Activity home = home();
		// The default fix gives the city label and street address, and the grid lists the city's
		// five districts.
		assertEquals("南京", text(home, R.id.city));
		assertEquals("江苏省南京市玄武区中山路1号", text(home, R.id.location));
		assertEquals("[玄武区, 鼓楼区, 秦淮区, 建邺区, 江宁区]",
				rows((AdapterView<?>) home.findViewById(R.id.homegridview), R.id.tvHomeWholeRegion).toString());

		Carousel carousel = (Carousel) home.findViewById(R.id.carousel);
		// The carousel's children are read in order to collect the category labels.
		List<String> categories = new ArrayList<String>();
		for (int i = 0; i < carousel.getChildCount(); i++) {
			categories.add(((TextView) carousel.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
		}
		assertEquals("[餐饮美食, 休闲娱乐, 丽人美妆, 旅游, 运动健身, 生活服务]", categories.toString());
		// A first tap only selects the item and starts nothing; a second tap on it opens the list.
		carousel.getChildAt(1).performClick();
		assertEquals("a first tap only selects", null, shadowOf(home).peekNextStartedActivity());
		carousel.getChildAt(1).performClick();
		Activity list = open(home, CommercialListActivity.class).get();
		ListView rows = (ListView) list.findViewById(R.id.lvCommercialList);
		// 休闲娱乐 within 1 km of the fix, the default radius of a nearby category.
		waitFor("merchants", () -> names(rows).size() == 2);
		assertEquals("[金陵之声KTV, 新街口国际影城]", names(rows).toString());
		assertEquals("全部休闲娱乐", text(list, R.id.tab_two_text));

		// Moved meanwhile: one pull shows the new place.
		System.setProperty("location.city", "北京市");
		System.setProperty("location.address", "北京市朝阳区建国路1号");
		try {
			pullDown(home.findViewById(R.id.refreshscrollview));
			// The pull shows the locating tip at once.
			assertEquals("正在定位...", text(home, R.id.head_tipsTextView));
			// The header rises, a new fix is asked for as its spinner starts, and its answer is taken 2 s later.
			View spinner = home.findViewById(R.id.homeprogressbar);
			// The 1000 ms limit covers the header's rise before the spinner's animation starts and
			// the new fix is asked for.
			laterUntil("the new fix asked for", () -> spinner.getAnimation() != null, 1000);
			waitFor("the new fix", () -> SuningLifeApplication.getInstance().isReLocationEnd);
			// The 3000 ms limit covers the 2 s delay before the fix's answer is taken.
			laterUntil("the relocation's end", () -> "定位成功".equals(text(home, R.id.head_tipsTextView)), 3000);
			assertEquals("北京", text(home, R.id.city));
			assertEquals("北京市朝阳区建国路1号", text(home, R.id.location));
		} finally {
			System.clearProperty("location.city");
			System.clearProperty("location.address");
		}
	}

	@Test
	public void switchingTheCityReloadsTheDistricts() {
		Activity home = home();
		// Picking Beijing replaces the grid with its three districts and sets the app's city id to
		// 10.
		switchCity(home, "北京");
		assertEquals("[朝阳区, 海淀区, 东城区]", rows((AdapterView<?>) home.findViewById(R.id.homegridview),
				R.id.tvHomeWholeRegion).toString());
		assertEquals("北京", text(home, R.id.city));
		assertEquals("10", SuningLifeApplication.getInstance().selectedCityId);
	}

	@Test
	public void merchantListFiltersPagesRefreshesAndStartsFromItsCache() {
		Activity home = home();
		// xuanwuList opens the 玄武区 merchant list from home.
		Activity first = xuanwuList(home);
		ListView list = (ListView) first.findViewById(R.id.lvCommercialList);
		assertEquals("[全部玄武区, 全部分类, 默认排序]", Arrays.asList(text(first, R.id.tab_one_text),
				text(first, R.id.tab_two_text), text(first, R.id.tab_three_text)).toString());
		// A top padding of 0 means the footer still shows, with a next page to come.
		assertEquals("more to come", 0, footer(list).getPaddingTop());
		scrollToEnd(list);
		// 13 merchants in two pages: 12 on the first, 1 on the second.
		waitFor("the second page", () -> names(list).size() == 13);
		// After the last page the footer is hidden by a negative top padding.
		assertTrue("the footer is folded away after the last page", footer(list).getPaddingTop() < 0);
		// A scroll past the last page must send no search; half a second gives any request time to
		// reach the log.
		int asked = serverLines("store/search.json");
		scrollToEnd(list);
		later(500);
		assertEquals("nothing asked past the last page", asked, serverLines("store/search.json"));

		// Option 4 of the third tab is 人均最低, the lowest average cost first.
		pick(first, R.id.tab_three_btn, -1, 4);
		waitFor("the cheapest first", () -> names(list).indexOf("回味鸭血粉丝") == 0);
		assertEquals("人均最低", text(first, R.id.tab_three_text));
		pick(first, R.id.tab_two_btn, 1, 1);
		waitFor("the hot pots", () -> names(list).size() == 2);
		assertEquals("[一品火锅, 老码头火锅]", names(list).toString());

		// Opening the list again shows the cached first page under a history tip, with no new
		// search.
		int searches = serverLines("store/search.json");
		Activity again = xuanwuList(home);
		ListView cached = (ListView) again.findViewById(R.id.lvCommercialList);
		TextView tip = (TextView) again.findViewById(R.id.commercial_list_tv_history_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(tip.getText().toString(), tip.getText().toString().startsWith("历史数据("));
		assertEquals("the first page came from the cache", searches, serverLines("store/search.json"));
		// The pull replaces the cached page: one search more, the tip gone, and a fresh first page
		// of 12.
		pullDown(cached);
		waitFor("the refresh", () -> tip.getVisibility() == View.GONE);
		assertEquals(searches + 1, serverLines("store/search.json"));
		assertEquals(12, names(cached).size());
	}

	@Test
	public void theListPageOnTheMap() {
		Activity list = xuanwuList(home());
		list.findViewById(R.id.btn_map).performClick();
		MapView map = (MapView) list.findViewById(R.id.bmapCommercialDetails);
		// The list flips to its map with an animation, given up to 2 s.
		laterUntil("the flip", () -> list.findViewById(R.id.map).getVisibility() == View.VISIBLE, 2000);
		waitFor("the markers", () -> markers(map) != null);
		// The map shows the current page: 12 markers.
		assertEquals(12, markers(map).getAllItem().size());
		assertEquals("蜀香园川菜馆", text(list, R.id.tvCommercialMapName));
		// onTap with index 2 through reflection acts as a marker tap; later(1000) lets the panel
		// update.
		ReflectionHelpers.callInstanceMethod(markers(map), "onTap", ClassParameter.from(int.class, 2));
		later(1000);
		assertEquals("左岸西餐厅", text(list, R.id.tvCommercialMapName));
		list.findViewById(R.id.llShowDetails).performClick();
		Activity detail = open(list, CommercialDetailActivity.class).get();
		waitFor("the merchant", () -> text(detail, R.id.tvCommercialDetailName).equals("左岸西餐厅"));
		// The first voucher row of the detail starts the voucher screen with its id.
		detail.findViewById(R.id.rlDiscount01).performClick();
		Intent coupon = AppHost.started(detail);
		assertEquals("its voucher opens, as from the list", "9003", coupon.getStringExtra("couponId"));

		list.findViewById(R.id.btnMapForwardPage).performClick();
		// The second page holds the 13th merchant alone.
		waitFor("the second page", () -> markers(map) != null && markers(map).getAllItem().size() == 1);
		later(1000);
		assertEquals("洁净洗衣", text(list, R.id.tvCommercialMapName));
		list.findViewById(R.id.llShowDetails).performClick();
		assertEquals("the store shown opens", "11013", AppHost.started(list).getStringExtra("branchId"));
		list.findViewById(R.id.btnBackToList).performClick();
		// The flip back to the list is also animated, given up to 2 s.
		laterUntil("the flip back", () -> list.findViewById(R.id.comm).getVisibility() == View.VISIBLE, 2000);
	}

	/** Its history: HomeRulesTest. */
	@Test
	public void keywordSearchWithItsTabs() {
		Activity home = home();
		home.findViewById(R.id.home_commercial_search).performClick();
		Activity s = open(home, CommercialSearchActivity.class).get();
		// The filter tabs stay hidden until results come back.
		assertEquals(View.GONE, s.findViewById(R.id.tab_filter).getVisibility());
		((EditText) s.findViewById(R.id.et_title_search)).setText("火锅");
		s.findViewById(R.id.btn_search).performClick();
		ListView results = (ListView) s.findViewById(R.id.search_result_list);
		waitFor("the results", () -> names(results).size() == 2);
		assertEquals("[老码头火锅, 一品火锅]", names(results).toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.tab_filter).getVisibility());
		pick(s, R.id.tab_three_btn, -1, 4);
		waitFor("the cheapest first", () -> names(results).indexOf("一品火锅") == 0);
		// Position 0 is 一品火锅, first after the sort.
		shadowOf(results).performItemClick(0);
		Intent detail = AppHost.started(s);
		assertEquals("11010", detail.getStringExtra("branchId"));
		// The detail is told it was opened from the search screen.
		assertEquals("CommercialSearchActivity", detail.getStringExtra("fromActivity"));
		s.onBackPressed();
		laterUntil("the search closed by back", s::isFinishing, 2000);
	}

	@Test
	public void lookForSearchesAnOccasion() {
		Activity home = home();
		home.findViewById(R.id.look_up).performClick();
		Activity lookFor = open(home, CommercialLookForActivity.class).get();
		// The occasion button opens a search already filled with its keyword and sent.
		lookFor.findViewById(R.id.btnLoveIn).performClick();
		Activity search = open(lookFor, CommercialSearchActivity.class).get();
		assertEquals("情侣约会", text(search, R.id.et_title_search));
		ListView results = (ListView) search.findViewById(R.id.search_result_list);
		waitFor("the results", () -> names(results).size() == 4);
		assertEquals("[左岸西餐厅, 新街口国际影城, 快拍摄影工作室, 万达金街牛排]", names(results).toString());
	}

	@Test
	public void merchantDetailShowsItsBlocksAndFiltersTheList() {
		Activity list = xuanwuList(home());
		// The controller is kept so its intent can later carry the detail's result back to the
		// list.
		ActivityController<CommercialDetailActivity> detail = detail(list, 0);
		Activity d = detail.get();
		assertEquals("蜀香园川菜馆", text(d, R.id.tvCommercialDetailName));
		assertEquals("￥68", text(d, R.id.tvAverageCost));
		assertEquals(9, ((RatingBar) d.findViewById(R.id.rbTotalStarNum)).getProgress());
		assertEquals("[4.5, 4.3, 4.6, 4.2]", Arrays.asList(text(d, R.id.tvDimn01), text(d, R.id.tvDimn02),
				text(d, R.id.tvDimn03), text(d, R.id.tvDimn04)).toString());
		assertEquals("玄武区中山路18号德基广场5楼", text(d, R.id.tvAdress));
		assertEquals("025-84001001", text(d, R.id.tvphoneNumber));
		assertEquals("蜀香园50元代金券", text(d, R.id.tvDiscountName01));
		assertEquals("蜀香园午市8折券", text(d, R.id.tvDiscountName02));
		assertEquals("（共2条）", text(d, R.id.tvTotalCommentNum));
		assertEquals("水煮鱼很正宗，麻辣够味，环境也不错。", text(d, R.id.tvCommentContent));
		assertEquals("水煮鱼", text(d, R.id.tvServiceInfoName));
		assertEquals("[玄武区, 新街口, 餐饮美食, 川菜]", Arrays.asList(text(d, R.id.btnDistrictName),
				text(d, R.id.btnBizdistrictName), text(d, R.id.btnFirCategoryName), text(d, R.id.btnSecCategoryName)).toString());
		assertEquals("the cover and three pictures", 4, ((AdapterView<?>) d.findViewById(R.id.gallery)).getCount());

		// The category button finishes the detail with a result, which the test delivers to the
		// list by hand.
		d.findViewById(R.id.btnSecCategoryName).performClick();
		laterUntil("the detail closed", d::isFinishing, 2000);
		shadowOf(list).receiveResult(detail.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		ListView rows = (ListView) list.findViewById(R.id.lvCommercialList);
		// The category replaces the list's filters: that category in the whole city.
		waitFor("the list of that category", () -> names(rows).size() == 2);
		assertEquals("[蜀香园川菜馆, 湖南路烤鱼]", names(rows).toString());
		assertEquals("川菜", text(list, R.id.tab_two_text));
	}

	@Test
	public void callTheMerchant() {
		Activity d = detail(xuanwuList(home()), 0).get();
		// The call asks first; after 拨打 the intent dials the shown number as a tel: URI.
		d.findViewById(R.id.rlCallPhone).performClick();
		confirm("拨打");
		Intent call = AppHost.started(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:025-84001001", call.getDataString());
	}

	@Test
	public void theMerchantOnTheMap() {
		Activity d = detail(xuanwuList(home()), 0).get();
		d.findViewById(R.id.rlGoToMap).performClick();
		Activity map = open(d, SuningLifeMapActivity.class).get();
		MapView view = (MapView) map.findViewById(R.id.bmap);
		// Marker coordinates are stored × 10^6: 32042500 is 32.0425° and 118779500 is 118.7795°;
		// the delta of 1 allows for rounding.
		Object marker = markers(view).getItem(0).getPoint();
		assertEquals(32042500, (int) ReflectionHelpers.getField(marker, "mLatitudeE6"), 1);
		assertEquals(118779500, (int) ReflectionHelpers.getField(marker, "mLongitudeE6"), 1);
		// The map is centred on the merchant's marker.
		assertEquals(marker, ReflectionHelpers.getField(view.getController(), "mCenter"));
	}

	@Test
	public void theMerchantsOtherInformation() {
		Activity d = detail(xuanwuList(home()), 0).get();
		d.findViewById(R.id.rlOtherInfo).performClick();
		Activity other = open(d, CommercialOtherDetailActivity.class).get();
		assertEquals("10:00-22:00", text(other, R.id.tvOpenTime));
		assertEquals("地铁1、2号线新街口站6号口", text(other, R.id.tvTrafficInfo));
		assertEquals("提供免费停车位", text(other, R.id.tvStopInfo));
	}

	@Test
	public void picturesComeThroughTheMemoryAndFileCachesAndClearingEmptiesTheFolder() {
		// A mounted card lets the file cache write its folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "SNImageCache");
		SuningTabActivity tabs = AppHost.tabs();
		// This cover's GET line, counted before the list opens so only this test's fetches count.
		String cover = "GET lsimage1.shop-img.example/lsimages/imgs/store/11001/cover.png";
		int covers = Collections.frequency(LifeServer.log(), cover);
		Activity list = xuanwuList(home(tabs));
		ListView rows = (ListView) list.findViewById(R.id.lvCommercialList);
		// loaded reports whether the row's cover image has been set.
		waitFor("the first cover", () -> rows.getChildCount() > 1
				&& loaded(rows.getChildAt(1).findViewById(R.id.commercial_list_tv_coverimage)));
		assertTrue("from the server", Collections.frequency(LifeServer.log(), cover) > covers);
		assertTrue("kept in the folder", folder.list().length > 0);
		// A fresh row view, with none to reuse, must show the cover at once from the memory cache.
		View again = rows.getAdapter().getView(1, null, rows);
		assertTrue("then at once from memory", loaded(again.findViewById(R.id.commercial_list_tv_coverimage)));

		String service = "GET lsimage2.shop-img.example/lsimages/imgs/store/11001/s1.png";
		int fetched = Collections.frequency(LifeServer.log(), service);
		ActivityController<CommercialDetailActivity> first = detail(list, 0);
		waitFor("the service's picture", () -> loaded(first.get().findViewById(R.id.ivServicePic)));
		// The first detail is destroyed, so the second one has to load its picture anew.
		first.pause().stop().destroy();
		Activity second = detail(list, 0).get();
		waitFor("the service's picture again", () -> loaded(second.findViewById(R.id.ivServicePic)));
		// Only one more GET in all: the second detail took the picture from the file.
		assertEquals("fetched once, the second time from the file", fetched + 1,
				Collections.frequency(LifeServer.log(), service));

		// The more tab's clear row empties the cache folder.
		tab(tabs, SuningTabActivity.MORE_TAB).findViewById(R.id.clearStoreRl).performClick();
		waitFor("an empty folder", () -> folder.list().length == 0);
	}
}
