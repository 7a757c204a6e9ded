package com.mivaro.mobile.life.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivaro.mobile.life.host.Screens.awaitAlert;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.type;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.ui.more.MoreAddMerchantActivity;
import com.mivaro.mobile.life.ui.more.view.AbWheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LifeServer;

/** Adding a merchant from the More tab, through its pickers; the form's checks; the hours wheel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class AddMerchantJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/** The More tab of the app just started, with the test user logged on or not. */
	private static Activity moreTab(boolean loggedOn) {
		SuningTabActivity tabs = AppHost.tabs();
		if (loggedOn) {
			AppHost.logOn("13800000000", "test1234");
		}
		return tab(tabs, SuningTabActivity.MORE_TAB);
	}

	private static MoreAddMerchantActivity addScreen() {
		Activity more = moreTab(true);
		more.findViewById(R.id.addMerchantRl).performClick();
		return (MoreAddMerchantActivity) AppHost.follow(more);
	}

	/** Opens the picker behind the row, lets {@code choose} act in it, and hands its result back. */
	private static Activity pick(Activity screen, int row, Consumer<Activity> choose) {
		screen.findViewById(row).performClick();
		Activity picker = AppHost.follow(screen);
		choose.accept(picker);
		assertTrue(picker.isFinishing());
		shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		return picker;
	}

	/** The shown rows' names of a picker list. */
	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
		}
		return names;
	}

	/** Taps the left row, then the right row, of a two-level picker once it has loaded. */
	private static Consumer<Activity> twoLevel(int leftId, int rightId, String left, String right) {
		return picker -> {
			ListView lefts = picker.findViewById(leftId);
			waitFor("the picker's list", () -> {
				later(500);
				return lefts.getChildCount() > 0;
			});
			int l = names(lefts, R.id.classLeftNameTxt).indexOf(left);
			lefts.performItemClick(lefts.getChildAt(l), l, l);
			later(500);
			ListView rights = picker.findViewById(rightId);
			int r = names(rights, R.id.classRightNameTxt).indexOf(right);
			rights.getChildAt(r).findViewById(R.id.classRightRl).performClick();
		};
	}

	private static Activity pickCategory(Activity screen, String left, String right) {
		return pick(screen, R.id.merchantClassRl, twoLevel(R.id.classLeftLv, R.id.classRightLv, left, right));
	}

	private static Activity pickDistrict(Activity screen, String left, String right) {
		return pick(screen, R.id.merchantCircleRl, twoLevel(R.id.circleLeftLv, R.id.circleRightLv, left, right));
	}

	/** Taps "locate", waits for the fix and confirms it. */
	private static void pickLocation(Activity screen) {
		pick(screen, R.id.merchantLocateRl, picker -> {
			picker.findViewById(R.id.locateBtn).performClick();
			waitFor("the fix", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("纬度"));
			picker.findViewById(R.id.btn_filter_right_hook).performClick();
		});
	}

	/** Toggles the weekday rows (cbRl1..7) and confirms. */
	private static void pickDays(Activity screen, int... rows) {
		pick(screen, R.id.merchantDateRl, picker -> {
			for (int row : rows) {
				picker.findViewById(row).performClick();
			}
			picker.findViewById(R.id.btn_filter_right_hook).performClick();
		});
	}

	/** The opening-hours dialog of the screen, opened from its row. */
	private static Dialog hoursDialog(Activity screen) {
		screen.findViewById(R.id.merchantTimeRl).performClick();
		later(500);
		return ShadowDialog.getLatestDialog();
	}

	/** Sets the four wheels as a fling that lands on these values would, and confirms. */
	private static void pickHours(Activity screen, int... values) {
		Dialog dialog = hoursDialog(screen);
		int[] wheels = { R.id.wheelView1, R.id.wheelView2, R.id.wheelView3, R.id.wheelView4 };
		for (int i = 0; i < 4; i++) {
			((AbWheelView) dialog.findViewById(wheels[i])).setCurrentItem(values[i]);
		}
		dialog.findViewById(R.id.confirmBtn).performClick();
		later(500);
	}

	@Test
	public void merchantIsSentWithItsFieldsAndStored() {
		MoreAddMerchantActivity add = addScreen();
		type(add, R.id.merchantNameEt, "老街坊火锅");
		Activity categories = pickCategory(add, "餐饮美食", "火锅");
		List<String> lefts = names(categories.findViewById(R.id.classLeftLv), R.id.classLeftNameTxt);
		lefts.sort(null);
		assertEquals("[丽人美妆, 休闲娱乐, 旅游, 生活服务, 运动健身, 餐饮美食]", lefts.toString());
		assertEquals("餐饮美食 火锅", text(add, R.id.merchantClassEt));
		pickDistrict(add, "鼓楼区", "湖南路");
		assertEquals("鼓楼区 湖南路", text(add, R.id.merchantCircleEt));
		type(add, R.id.merchantAddressEt, "湖南路8号");
		type(add, R.id.merchantNearbyEt, "狮子桥");
		type(add, R.id.merchantPhoneEt, "025-83000000");
		pickLocation(add);
		// The days start from Monday to Friday: three taps leave Monday and Wednesday.
		pickDays(add, R.id.cbRl2, R.id.cbRl4, R.id.cbRl5);
		pickHours(add, 9, 5, 18, 30);

		add.findViewById(R.id.btn_filter_right_hook).performClick();
		waitFor("the merchant sent", add::isFinishing);
		assertEquals("提交成功，我们会尽快审核您添加的商铺", ShadowToast.getTextOfLatestToast());
		String log = String.join("\n", LifeServer.log());
		assertTrue(log, log.contains(" added by 测试会员: {address=湖南路8号, brahBizdistrictIda=110201, "
				+ "branchGroupName=老街坊火锅, cityId=11, creator=测试会员, firCategoryId=000500000000, "
				+ "latitude=32.04, longtitude=118.78, nearBy=狮子桥, openDttm=周一，周三 9:5-18:30, "
				+ "phoneNumbera=025-83000000, secCategoryId=000501000000}"));
	}

	@Test
	public void addMerchantChecks() {
		// Not logged on: the row opens the logon screen.
		SuningLifeApplication.getInstance().setLoginStatus(false);
		Activity more = moreTab(false);
		more.findViewById(R.id.addMerchantRl).performClick();
		assertTrue(AppHost.follow(more) instanceof LogonActivity);

		// Logged on: confirm is enabled only with name, category, district and address all given.
		AppHost.logOn("13800000000", "test1234");
		more.findViewById(R.id.addMerchantRl).performClick();
		MoreAddMerchantActivity add = (MoreAddMerchantActivity) AppHost.follow(more);
		View hook = add.findViewById(R.id.btn_filter_right_hook);
		assertFalse(hook.isEnabled());
		type(add, R.id.merchantNameEt, "小桥面馆");
		pickCategory(add, "餐饮美食", "全部餐饮美食");
		pickDistrict(add, "玄武区", "新街口");
		assertFalse(hook.isEnabled());
		type(add, R.id.merchantAddressEt, "中山路1号");
		assertTrue(hook.isEnabled());
		type(add, R.id.merchantNameEt, "");
		assertFalse(hook.isEnabled());
		type(add, R.id.merchantNameEt, "小桥面馆");

		// Only the required fields: accepted.
		hook.performClick();
		waitFor("the merchant sent", add::isFinishing);
		String log = String.join("\n", LifeServer.log());
		assertTrue(log, log.contains(" added by 测试会员: {address=中山路1号, brahBizdistrictIda=110101, "
				+ "branchGroupName=小桥面馆, cityId=11, creator=测试会员, firCategoryId=000500000000, "
				+ "secCategoryId=000500000000}"));

		// The same merchant again: the server's refusal shows and the form stays.
		more.findViewById(R.id.addMerchantRl).performClick();
		MoreAddMerchantActivity again = (MoreAddMerchantActivity) AppHost.follow(more);
		type(again, R.id.merchantNameEt, "小桥面馆");
		pickCategory(again, "餐饮美食", "小吃快餐");
		pickDistrict(again, "玄武区", "全部玄武区");
		type(again, R.id.merchantAddressEt, "中山路1号");
		again.findViewById(R.id.btn_filter_right_hook).performClick();
		awaitAlert("该商铺已有人添加");
		assertFalse(again.isFinishing());
		assertEquals("小桥面馆", text(again, R.id.merchantNameEt));
	}

	/** The hours wheels start at the time now; a wheel snaps to an item and wraps round. */
	@Test
	public void wheelStartsNowSnapsToAnItemAndWraps() {
		Calendar now = Calendar.getInstance();
		Dialog dialog = hoursDialog(addScreen());
		AbWheelView hours = dialog.findViewById(R.id.wheelView1);
		assertEquals(now.get(Calendar.HOUR_OF_DAY), hours.getCurrentItem());
		assertEquals(now.get(Calendar.MINUTE), ((AbWheelView) dialog.findViewById(R.id.wheelView2)).getCurrentItem(), 1);
		int item = hours.getHeight() / 5;
		assertTrue(item > 0);

		hours.setCurrentItem(10);
		drag(hours, -1.4f * item);
		assertEquals(11, hours.getCurrentItem());
		drag(hours, 2.6f * item);
		assertEquals(8, hours.getCurrentItem());
		drag(hours, 0.3f * item);
		assertEquals(8, hours.getCurrentItem());

		// Cyclic: past the last hour comes the first, before the first the last.
		hours.setCurrentItem(23);
		drag(hours, -item);
		assertEquals(0, hours.getCurrentItem());
		drag(hours, item);
		assertEquals(23, hours.getCurrentItem());
		hours.setCurrentItem(25);
		assertEquals(1, hours.getCurrentItem());
		hours.setCurrentItem(-1);
		assertEquals(23, hours.getCurrentItem());
	}

	/** A finger put on the wheel, moved by dy in steps, lifted; then the snap runs out. */
	private static void drag(View wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
		later(500);
	}
}
