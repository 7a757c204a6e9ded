/*
 * Checks the merchant screens against the server: how the list recovers from failed requests and
 * shows empty answers, which ids the search screen's filter tabs hand over, and how the search
 * history orders and clears keywords. Each test starts the app on its home tab, taps through to a
 * screen and waits, via waitFor, until the looper and the request threads have produced the
 * expected rows. The list tests need merchantList to fill the two fields before search is called.
 * httpPrefix is changed on the shared config singleton and always restored before the next
 * successful request.
 */
package com.mivaro.mobile.life.home;

import static com.mivaro.mobile.life.host.Screens.awaitToast;
import static com.mivaro.mobile.life.host.Screens.footer;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.names;
import static com.mivaro.mobile.life.host.Screens.open;
import static com.mivaro.mobile.life.host.Screens.pick;
import static com.mivaro.mobile.life.host.Screens.rows;
import static com.mivaro.mobile.life.host.Screens.scrollToEnd;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static com.mivaro.mobile.life.host.Screens.xuanwuList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.adapter.CommercialListAdapter;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialSearchActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The rules the merchant screens rest on: the list's states, the filter tabs, the search history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class HomeRulesTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		// end waits at most 30 s for the app's thread pool and main looper to go idle, and does
		// not fail the test when time runs out.
		AppHost.end();
	}

	/** Where nothing answers: a request to it fails to connect. */
	private static final String NOWHERE = "http://127.0.0.1:9/lifesquare-mobile/";

	/**
	 * Set only by merchantList; search reads the adapter, so merchantList must run first.
	 */
	private ListView list;
	private CommercialListAdapter adapter;

	/** The merchant list the app opens from home (玄武区 in 南京), with its first page in. */
	private void merchantList(Activity home) {
		list = (ListView) xuanwuList(home).findViewById(R.id.lvCommercialList);
		// The list carries header and footer views, so getAdapter returns a HeaderViewListAdapter;
		// unwrapping it reaches the app's adapter, where the search parameters live.
		adapter = (CommercialListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The city's merchants in 玄武区 (13 in 南京), 12 a page, asked for anew. */
	private void search(String cityId) {
		// "1101" is the same district id that the search screen's tabs give for 玄武区 (see
		// theTabsGiveThePickedRowsIds).
		adapter.setSearchParams(cityId, null, null, null, "0", "12", null, "1101", null, null);
		adapter.loadContent(false);
	}

	/**
	 * Throws NullPointerException when no view under root has that id.
	 */
	private static boolean shown(View root, int id) {
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void failuresOfferARetryAndAnEmptyAnswerShowsNoData() {
		Activity home = home();
		merchantList(home);
		View empty = list.getEmptyView();
		SuningLifeConfig config = SuningLifeConfig.getInstance();
		// Kept so that each failure below can be undone before its retry.
		String server = config.httpPrefix;

		config.httpPrefix = NOWHERE;
		search("11");
		waitFor("the retry", () -> shown(empty, R.id.llCompRequestEmptyViewRetry));
		// Restored before the tap, so that the retry reaches the server and loads the 12 rows of
		// page 1.
		config.httpPrefix = server;
		empty.findViewById(R.id.btnCompRequestEmptyView).performClick();
		waitFor("page 1 on retry", () -> names(list).size() == 12);

		config.httpPrefix = NOWHERE;
		// Scrolling to the last row asks for page 2, which fails while the prefix points nowhere.
		scrollToEnd(list);
		waitFor("the footer's retry", () -> shown(footer(list), R.id.tvCompRequestFootViewRetryTips));
		config.httpPrefix = server;
		footer(list).findViewById(R.id.tvCompRequestFootViewRetryTips).performClick();
		// 13 rows: the 12 of page 1 plus the one merchant left on page 2.
		waitFor("page 2 on retry", () -> names(list).size() == 13);

		search("99");
		// Here the server is reached but answers with a failure, so the list empties and the same
		// retry view shows, along with the toast.
		waitFor("the retry after a refusal", () -> shown(empty, R.id.llCompRequestEmptyViewRetry) && names(list).isEmpty());
		awaitToast("获取数据失败，请稍后重试");

		// A search that finds nothing (the search screen's list; the list screen's keeps its cache).
		home.findViewById(R.id.home_commercial_search).performClick();
		// open fails unless the screen started last is a CommercialSearchActivity.
		Activity none = open(home, CommercialSearchActivity.class).get();
		((EditText) none.findViewById(R.id.et_title_search)).setText("没有这家店");
		none.findViewById(R.id.btn_search).performClick();
		View noResults = ((ListView) none.findViewById(R.id.search_result_list)).getEmptyView();
		waitFor("the no-data view", () -> shown(noResults, R.id.emptyViewNoData));
		assertTrue(shown(noResults, R.id.btn_add_commercial));
	}

	@Test
	public void theTabsGiveThePickedRowsIds() {
		Activity home = home();
		home.findViewById(R.id.home_commercial_search).performClick();
		Activity search = open(home, CommercialSearchActivity.class).get();
		((EditText) search.findViewById(R.id.et_title_search)).setText("火锅");
		search.findViewById(R.id.btn_search).performClick();
		// The five slots as the assertions below show them: district, radius or business area,
		// category, subcategory, sort; unpicked slots are null and the sort starts at "0".
		assertArrayEquals(new String[] { null, null, null, null, "0" }, tabParams(search));

		// Left row 1 with right row 1 gives the 1000m radius in the second slot.
		pick(search, R.id.tab_one_btn, 1, 1);
		assertEquals("1000m", text(search, R.id.tab_one_text));
		assertArrayEquals("附近 1000m: a radius", new String[] { null, "1000", null, null, "0" }, tabParams(search));
		pick(search, R.id.tab_one_btn, 2, 1);
		// Picking a district replaces the radius: slot 2 now holds the business area under 1101.
		assertArrayEquals("玄武区 新街口", new String[] { "1101", "110101", null, null, "0" }, tabParams(search));
		pick(search, R.id.tab_two_btn, 1, 0);
		assertArrayEquals("全部餐饮美食", new String[] { "1101", "110101", "000500000000", null, "0" }, tabParams(search));
		pick(search, R.id.tab_two_btn, 1, 1);
		// -1 skips the left list, since the sort panel has only one list; its row 2 sets the sort
		// to "2".
		pick(search, R.id.tab_three_btn, -1, 2);
		assertEquals("评价最高", text(search, R.id.tab_three_text));
		assertArrayEquals("火锅, best rated", new String[] { "1101", "110101", "000500000000", "000501000000", "2" },
				tabParams(search));
		ListView results = (ListView) search.findViewById(R.id.search_result_list);
		waitFor("老码头火锅 alone", () -> names(results).toString().equals("[老码头火锅]"));
	}

	private static String[] tabParams(Activity search) {
		// Calls a private method by name, so renaming getTabParams breaks this test at run time.
		return ReflectionHelpers.callInstanceMethod(search, "getTabParams");
	}

	@Test
	public void theSearchHistoryKeepsEachKeywordOnceNewestFirst() {
		Activity home = home();
		home.findViewById(R.id.home_commercial_search).performClick();
		Activity search = open(home, CommercialSearchActivity.class).get();
		EditText input = (EditText) search.findViewById(R.id.et_title_search);
		// A keyword of spaces only adds nothing, so the empty-history tip stays.
		input.setText("   ");
		search.findViewById(R.id.btn_search).performClick();
		assertEquals("a blank keyword is no search", "暂无搜索历史", text(search, R.id.tv_search_history_tip));
		// Eleven searches over ten distinct keys, each padded with spaces; the history keeps them
		// trimmed, and the repeated k3 moves to the front instead of appearing twice.
		for (String key : new String[] { "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k3" }) {
			input.setText(" " + key + " ");
			search.findViewById(R.id.btn_search).performClick();
		}

		home.findViewById(R.id.home_commercial_search).performClick();
		Activity again = open(home, CommercialSearchActivity.class).get();
		ListView history = (ListView) again.findViewById(R.id.search_history_list);
		assertEquals("[k3, k11, k10, k9, k8, k7, k6, k5, k4, k2]", keys(history).toString());
		// Position 4 of [k3, k11, k10, k9, k8, …] is k8; tapping it fills the field, runs the
		// search and moves k8 to the front.
		shadowOf(history).performItemClick(4);
		assertEquals("k8", text(again, R.id.et_title_search));
		assertEquals(View.VISIBLE, again.findViewById(R.id.search_result_layout).getVisibility());

		home.findViewById(R.id.home_commercial_search).performClick();
		Activity third = open(home, CommercialSearchActivity.class).get();
		ListView latest = (ListView) third.findViewById(R.id.search_history_list);
		assertEquals("[k8, k3, k11, k10, k9, k7, k6, k5, k4, k2]", keys(latest).toString());
		third.findViewById(R.id.tv_clear_search_history).performClick();
		assertEquals("暂无搜索历史", text(third, R.id.tv_search_history_tip));
		// latest is the same list view read before the tap, so the clear empties it in place.
		assertTrue(keys(latest).isEmpty());
	}

	private static List<String> keys(ListView history) {
		// Rows lacking the history text view, such as headers, are skipped.
		return rows(history, R.id.groupbuy_tv_history_text);
	}
}
