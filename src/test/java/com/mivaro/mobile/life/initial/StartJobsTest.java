/*
 * Drives the app from the launcher screen through the first-run guide, the environment dialog,
 * automatic logon, the tab frame, the exit dialog and the More tab's about page. Each test
 * launches through AppHost, then follows each started intent to the next activity with
 * AppHost.follow. The Screens helpers move the clock (idle, later) and send touches (swipe). Real
 * draw traversals are switched on before each test and off after it, so scrolls and slide
 * animations advance as the clock moves. AppHost.end runs after every test.
 */
package com.mivaro.mobile.life.initial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivaro.mobile.life.host.Screens.awaitStart;
import static com.mivaro.mobile.life.host.Screens.current;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.idle;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.swipe;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.commercialhome.CommercialHomeActivity;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.groupbuy.GroupBuyListActivity;
import com.mivaro.mobile.life.ui.initial.InitialActivity;
import com.mivaro.mobile.life.ui.initial.SlidingAroundGuideActivity;
import com.mivaro.mobile.life.ui.more.MoreAboutUsActivity;
import com.mivaro.mobile.life.ui.more.MoreActivity;
import com.mivaro.mobile.life.ui.mylife.MyLifeActivity;
import com.mivaro.mobile.life.utils.AesUtil;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import standin.LifeServer;

/** The start and the frame (and the More tab's about us on the way): from the launcher, as a user goes through the screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/** Frames drawn as on a device, so scrolls and view animations run as the clock moves. */
	@Before
	public void drawFrames() {
		// The flag is static on ShadowView, so it stays set for the rest of the process unless it
		// is cleared again.
		ShadowView.setUseRealDrawTraversals(true);
	}

	/**
	 * Turns real draws off again, so test classes that run later in the same process do not
	 * inherit the setting.
	 */
	@After
	public void stopDrawing() {
		ShadowView.setUseRealDrawTraversals(false);
	}

	@Test
	public void startShowsTheGuideOnFirstRunThenTheTabsOnHome() {
		LifeServer.start();
		// With no firstInstallAPK preference stored, the start screen hands over to the guide.
		assertTrue(AppHost.follow(AppHost.launch().get()) instanceof SlidingAroundGuideActivity);
		// A second launch in the same test goes straight to the frame, so the guide shows only the
		// first time.
		SuningTabActivity tabs = (SuningTabActivity) AppHost.follow(AppHost.launch().get());
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(SuningTabActivity.TAB_ID_HOME, tabs.getTabHost().getCurrentTabTag());
		assertTrue(current(tabs) instanceof CommercialHomeActivity);
	}

	@Test
	public void environmentChosenInTheDialogSetsTheServersThenTheStartGoesOn() {
		Activity initial = AppHost.launch().get();
		// With the build as it is, the start screen starts the guide itself and shows no
		// environment dialog.
		assertEquals("a release build goes straight on", SlidingAroundGuideActivity.class.getName(),
				AppHost.started(initial).getComponent().getClassName());
		// A build with isRelease false shows the start screen's dialog instead (isRelease is fixed
		// in the code, so the test opens the dialog as startInit then does).
		ReflectionHelpers.callInstanceMethod(initial, "displaySelectEnvDialog");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's list offers three environments.
		ListView list = (ListView) dialog.findViewById(R.id.lvSelectCategory);
		assertEquals(3, list.getAdapter().getCount());
		// Choosing position 0 selects the environment whose addresses are sitUrl and logonSit, as
		// the two assertions below check.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Runs the work the click posted, so the dialog is dismissed and the start screen goes on
		// before the checks.
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("http://" + SuningLifeConfig.sitUrl, SuningLifeConfig.getInstance().httpPrefix);
		assertEquals("https://" + SuningLifeConfig.logonSit, SuningLifeConfig.getInstance().httpsLogonUrl);
		assertTrue(AppHost.follow(initial) instanceof SlidingAroundGuideActivity);
	}

	@Test
	public void guideSwipedToItsLastPageShowsTheButtonToTheTabs() {
		LifeServer.start();
		Activity guide = AppHost.follow(AppHost.launch().get());
		View button = guide.findViewById(R.id.btnSlidingGuide);
		// The decor view has a width only because the activity has been laid out. A drag from 0.8
		// to 0.2 of that width moves 60% of a page leftward, which is enough for the pager to turn
		// one page.
		int width = guide.getWindow().getDecorView().getWidth();
		swipe(guide, width * 0.8f, width * 0.2f);
		// After one swipe the pager is on its second page, and the button is still hidden.
		assertEquals(View.INVISIBLE, button.getVisibility());
		swipe(guide, width * 0.8f, width * 0.2f);
		// Two swipes reach item index 2. Only that item shows the button.
		assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewpagerguild)).getCurrentItem());
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertTrue(guide.isFinishing());
		assertTrue(AppHost.follow(guide) instanceof SuningTabActivity);
		// Tapping the button writes firstInstallAPK as false, so later launches skip the guide.
		assertFalse(AppHost.prefs().getBoolean("firstInstallAPK", true));
	}

	@Test
	public void rememberedAccountLogsOnAtStartThenTheTabs() throws Exception {
		LifeServer.start();
		// The password is stored in the same encrypted form the logon screen saves, so the start
		// screen can read it back and log on without any input.
		AppHost.prefs().edit().putBoolean("isRemember", true).putString("logonAccount", "13800000000")
				.putString("logonPwd", AesUtil.encryptStored("test1234")).commit();
		Activity initial = AppHost.launch().get();
		// The logon goes over the network, so the test waits until the start screen has started
		// the frame before it checks the toast.
		awaitStart(initial, SuningTabActivity.class);
		assertEquals("自动登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SuningLifeApplication.getLoginStatus());
		assertTrue(AppHost.follow(initial) instanceof SuningTabActivity);
	}

	@Test
	public void tabsSwitchByTapAndByTheTabActions() {
		LifeServer.start();
		// Skips the guide, so the intent the start screen sends targets the frame.
		AppHost.prefs().edit().putBoolean("firstInstallAPK", false).commit();
		Activity initial = AppHost.launch().get();
		Intent toFrame = AppHost.started(initial);
		// The frame is built by hand from that intent, so the test keeps its controller and can
		// deliver newIntent to it later.
		ActivityController<SuningTabActivity> frame = Robolectric.buildActivity(SuningTabActivity.class, toFrame).setup();
		SuningTabActivity tabs = frame.get();
		TabWidget bar = tabs.getTabWidget();
		// The array is indexed by tab position: home, group buy, my life, more.
		Class<?>[] screens = {CommercialHomeActivity.class, GroupBuyListActivity.class, MyLifeActivity.class, MoreActivity.class};
		// The taps end on index 0, which brings home back a second time. The PAGER_CHANGE
		// broadcast checked below relies on that tap.
		for (int i : new int[] {1, 2, 3, 0}) {
			bar.getChildAt(i).performClick();
			assertEquals(screens[i], current(tabs).getClass());
		}
		assertTrue("home tapped again tells its pager", shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().anyMatch(i -> "android.intent.action.PAGER_CHANGE".equals(i.getAction())));
		// On More, the app opened again from the launcher: the start screen sends the frame the home
		// tab's action (after paying, the pay screen sends the group-buy one: GroupBuyJobsTest); the
		// frame is singleTask, so it gets the intent in onNewIntent.
		bar.getChildAt(SuningTabActivity.MORE_TAB).performClick();
		// A second start screen, built from the first one's launcher intent, acts as the app being
		// opened again from the launcher while the frame is on More.
		Activity again = Robolectric.buildActivity(InitialActivity.class, initial.getIntent()).setup().get();
		Intent action = AppHost.started(again);
		assertEquals(SuningTabActivity.TAB_CHANGED_HOME_ACTION, action.getAction());
		// launchMode reads the manifest entry of the frame the intent targets.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, launchMode(action));
		assertTrue((action.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// Hands the intent to the running frame the way the platform would for a singleTask
		// activity started with CLEAR_TOP. The frame must switch back to home.
		frame.newIntent(action);
		assertTrue(current(tabs) instanceof CommercialHomeActivity);
		assertEquals(SuningTabActivity.HOME_TAB, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void backOnHomeAsksThenExits() {
		SuningTabActivity tabs = AppHost.tabs();
		// Home loaded (its requests sent) before the app goes.
		Activity home = home(tabs);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only opens the confirm dialog. Its negative button closes the
		// dialog and leaves home running.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button_negative).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// A one-element array lets the anonymous SecurityManager record the status passed to
		// System.exit.
		final Integer[] exitStatus = new Integer[1];
		SecurityManager before = System.getSecurityManager();
		// The test's SecurityManager turns System.exit into a SecurityException, so the test
		// process keeps running. checkPermission allows everything, so the manager can later be
		// set back to the previous one.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status is recorded before the throw, since the throw ends the click handler.
				exitStatus[0] = status;
				throw new SecurityException("exit blocked by the test");
			}
		});
		try {
			confirm.findViewById(R.id.button_positive).performClick();
		} catch (SecurityException expected) {
			// System.exit, blocked
		} finally {
			// The previous manager is restored in finally, so it comes back even if the click
			// fails some other way.
			System.setSecurityManager(before);
		}
		assertEquals(Integer.valueOf(0), exitStatus[0]);
		// Lets the exit broadcast reach the frame, which finishes on it.
		idle();
		assertTrue(home.isFinishing());
		assertTrue("the exit broadcast reached the frame", tabs.isFinishing());
	}

	@Test
	public void slidingPageClosesByBackAndBySwipe() {
		SuningTabActivity tabs = AppHost.tabs();
		tabs.getTabWidget().getChildAt(SuningTabActivity.MORE_TAB).performClick();
		Activity more = current(tabs);
		more.findViewById(R.id.aboutUsRl).performClick();
		Activity about = AppHost.follow(more);
		assertTrue("about us opens from the More tab", about instanceof MoreAboutUsActivity);
		// 500 ms lets the page's slide-in finish before the back press.
		later(500);
		about.onBackPressed();
		// Back starts the slide-out and finishes the page only when the slide-out ends. The extra
		// 1000 ms covers that.
		assertFalse("the page slides out first", about.isFinishing());
		later(1000);
		assertTrue(about.isFinishing());

		more.findViewById(R.id.aboutUsRl).performClick();
		about = AppHost.follow(more);
		later(500);
		int width = about.getWindow().getDecorView().getWidth();
		// From 0.1 to 0.3 of the width is a 20% drag. It is too short, so the page springs back.
		swipe(about, width * 0.1f, width * 0.3f);
		assertFalse("a short swipe springs back", about.isFinishing());
		// From 0.1 to 0.7 is a 60% drag, which closes the page.
		swipe(about, width * 0.1f, width * 0.7f);
		assertTrue(about.isFinishing());
	}

	/**
	 * Reads the launch mode from the manifest's ActivityInfo for the intent's component. The
	 * checked lookup exception is wrapped, so the test fails with its cause.
	 */
	private static int launchMode(Intent intent) {
		try {
			return RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
