package com.mivaro.mobile.life.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.ui.cityswitch.CitySwitchActivity;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialDetailActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CommercialListActivity;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.groupbuy.PaySelectActivity;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GroupBuys;
import standin.LifeServer;

/** What the tests do on the app's screens as a user does, and what they read back from them and the server. */
public final class Screens {

	/** How long a step that asks the server may take. */
	public static final long WAIT = 30000;

	private Screens() {
	}

	/**
	 * Runs the app until {@code done} holds. A list between a request and its answer may count rows
	 * it no longer holds: not yet.
	 */
	public static void waitFor(String what, BooleanSupplier done) {
		assertTrue("no " + what, AppHost.idleUntil(() -> {
			try {
				return done.getAsBoolean();
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
		}, WAIT));
	}

	/** Waits for the toast, then forgets the toasts shown so far, so that a later wait needs a new one. */
	public static void awaitToast(String text) {
		waitFor("toast \"" + text + "\" but \"" + ShadowToast.getTextOfLatestToast() + "\"",
				() -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	/** Runs what is due on the main looper now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the clock run on in small steps, for what the app posts with a delay (and what those post again). */
	public static void later(long millis) {
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Runs the clock on (see later) until done holds, for at most millis. */
	public static void laterUntil(String what, BooleanSupplier done, long millis) {
		for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
			later(100);
		}
		assertTrue("no " + what, done.getAsBoolean());
	}

	/** The tab frame on that tab: its activity. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tab(SuningTabActivity tabs, int tab) {
		tabs.setTab(tab);
		idle();
		return (T) current(tabs);
	}

	/** The activity of the frame's current tab. */
	public static Activity current(SuningTabActivity tabs) {
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Builds and shows the activity {@code from} started last, which must be a {@code cls}; its controller ends it. */
	public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent next = AppHost.started(from);
		assertNotNull("nothing opened", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/**
	 * Runs the app until the start that it made last is a {@code cls}, for a screen that opens on an
	 * answer; the start is left for AppHost.started, follow or open to take.
	 */
	public static void awaitStart(Activity from, Class<? extends Activity> cls) {
		waitFor("start of " + cls.getSimpleName(), () -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName());
		});
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the view with that id in the list's row at that position (headers count). */
	public static String rowText(ListView rows, int position, int id) {
		return text(rows.getAdapter().getView(position, null, rows), id);
	}

	/** Types the text into the screen's field with that id. */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** The texts of the views with that id, row by row (headers and footers have none). */
	public static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null) {
				texts.add(text(row, id));
			}
		}
		return texts;
	}

	/** The merchant names a merchant list shows, in order. */
	public static List<String> names(AdapterView<?> list) {
		return rows(list, R.id.commercial_list_tv_name);
	}

	/** Scrolls the list to its last row, as a fling to the end does. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		later(100);
	}

	/** The list's footer (loading more / retry). */
	public static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Rows holding data (a list may have a pull header and a loading footer). */
	public static int dataRows(ListView rows) {
		return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** Taps the list's row at that position (headers count). */
	public static void click(AdapterView<?> rows, int position) {
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, rows.getAdapter().getItemId(position));
	}

	/** Opens a filter tab's panel and taps a row of its left list (-1: a one-list panel), then of its right list. */
	public static void pick(Activity screen, int tab, int left, int right) {
		screen.findViewById(tab).performClick();
		waitFor("the filter panel", () -> screen.findViewById(R.id.tab_right_list) != null);
		if (left >= 0) {
			click((ListView) screen.findViewById(R.id.tab_left_list), left);
		}
		click((ListView) screen.findViewById(R.id.tab_right_list), right);
		idle();
	}

	/** A finger pulling the view (a list first flung back to its top) down far past its header, then lifted. */
	public static void pullDown(View view) {
		if (view instanceof ListView) {
			((ListView) view).scrollListBy(-100000);
			idle();
		}
		int[] ys = { 10, 40, 60, 100, 300, 600, 900, 900 };
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, ys[i], 0));
			later(50);
		}
	}

	/** A finger drawn across the screen's middle from x {@code fromX} to {@code toX}, then lifted. */
	public static void swipe(Activity activity, float fromX, float toX) {
		float y = activity.getWindow().getDecorView().getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			later(16);
			activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
		later(1000);
	}

	/** The message of the dialog on top, or "" when none shows. */
	public static String alert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
		return message == null ? "" : ((TextView) message).getText().toString();
	}

	public static void awaitAlert(String text) {
		waitFor("message \"" + text + "\" but \"" + alert() + "\"", () -> text.equals(alert()));
	}

	/** Taps the positive button of the dialog on top, which must read {@code label}. */
	public static void confirm(String label) {
		Button positive = ShadowDialog.getLatestDialog().findViewById(R.id.button_positive);
		assertEquals(label, positive.getText().toString());
		ShadowToast.reset();
		positive.performClick();
		idle();
	}

	/** Whether the ImageView shows a loaded picture, not the placeholder of a pending load. */
	public static boolean loaded(View image) {
		return ((ImageView) image).getDrawable() != null && ((ImageView) image).getDrawable().getClass() == BitmapDrawable.class;
	}

	/** The map's layer of numbered markers, or null before it is shown. */
	public static ItemizedOverlay<?> markers(MapView map) {
		for (Object overlay : map.getOverlays()) {
			if (overlay instanceof ItemizedOverlay) {
				return (ItemizedOverlay<?>) overlay;
			}
		}
		return null;
	}

	/** The home tab of the app just started, once it shows the located city's districts. */
	public static Activity home(SuningTabActivity tabs) {
		Activity home = current(tabs);
		AdapterView<?> districts = (AdapterView<?>) home.findViewById(R.id.homegridview);
		waitFor("the districts", () -> districts.getAdapter().getCount() > 0);
		return home;
	}

	public static Activity home() {
		return home(AppHost.tabs());
	}

	/** Picks the city in the home tab's city switch and waits until home shows that city's districts. */
	public static void switchCity(Activity home, String city) {
		AdapterView<?> districts = (AdapterView<?>) home.findViewById(R.id.homegridview);
		List<String> before = rows(districts, R.id.tvHomeWholeRegion);
		home.findViewById(R.id.city_select).performClick();
		ActivityController<CitySwitchActivity> picker = open(home, CitySwitchActivity.class);
		ListView cities = (ListView) picker.get().findViewById(R.id.cityswitch_listview);
		waitFor("cities", () -> cities.getAdapter().getCount() > 0);
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if (city.equals(((CityListInfo) cities.getAdapter().getItem(i)).cityName)) {
				shadowOf(cities).performItemClick(i);
			}
		}
		assertTrue(picker.get().isFinishing());
		ShadowActivity shadow = shadowOf((Activity) picker.get());
		shadowOf(home).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadow.getResultIntent());
		picker.pause().stop().destroy();
		waitFor("the districts of " + city, () -> {
			List<String> now = rows(districts, R.id.tvHomeWholeRegion);
			return !now.isEmpty() && !now.equals(before);
		});
	}

	/** The 玄武区 merchant list opened from the home tab, its first page shown. */
	public static Activity xuanwuList(Activity home) {
		((AdapterView<?>) home.findViewById(R.id.homegridview)).performItemClick(null, 0, 0);
		Activity list = open(home, CommercialListActivity.class).get();
		waitFor("the list", () -> names((ListView) list.findViewById(R.id.lvCommercialList)).size() == 12);
		return list;
	}

	/** Taps the list's row of the merchant at that index (the pull header comes first) and shows its detail. */
	public static ActivityController<CommercialDetailActivity> detail(Activity list, int index) {
		shadowOf((ListView) list.findViewById(R.id.lvCommercialList)).performItemClick(index + 1);
		ActivityController<CommercialDetailActivity> detail = open(list, CommercialDetailActivity.class);
		waitFor("the merchant", () -> text(detail.get(), R.id.tvCommercialDetailName).length() > 0);
		return detail;
	}

	/** Taps UnionPay on the payment screen; the plug-in answers paid only when the test says so (and the bank reports it). */
	public static void payWithUnionPay(PaySelectActivity pay, boolean paid) {
		pay.findViewById(R.id.rlWithUnionPay).performClick();
		awaitStart(pay, PayActivity.class);
		Intent started = AppHost.started(pay);
		if (paid) {
			PayActivity.setNextResult("success");
			GroupBuys.markPaid(pay.getIntent().getStringExtra(PaySelectActivity.PARAM_ORDER_ID));
		}
		PayActivity plugIn = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		shadowOf((Activity) pay).receiveResult(started, shadowOf((Activity) plugIn).getResultCode(),
				shadowOf((Activity) plugIn).getResultIntent());
		idle();
	}

	/** How many lines of the server's log hold {@code part}. */
	public static int serverLines(String part) {
		int n = 0;
		for (String line : LifeServer.log()) {
			n += line.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** The code of the last SMS the server sent to {@code phone}. */
	public static String smsCode(String phone) {
		String code = null;
		for (String line : LifeServer.log()) {
			if (line.startsWith("SMS to " + phone + ": ")) {
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	/** A page as a WebView would fetch it. */
	public static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A screen's handler for a processor: keeps the last message it got. */
	public static final class Replies extends Handler {
		private int what;

		public Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			what = msg.what;
		}

		/** Waits for the processor's answer, which must be {@code expected}. */
		public void await(int expected) {
			waitFor("the answer", () -> what != 0);
			assertEquals(expected, what);
			what = 0;
		}
	}
}
