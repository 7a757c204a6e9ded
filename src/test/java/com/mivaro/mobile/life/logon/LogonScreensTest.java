/*
 * Covers logon, registration with an SMS code, logoff, the logon gate in front of member screens
 * and the upload of usage records. Each test types into and taps the app's own screens and follows
 * the activities they start. tap resets the latest toast before clicking and runs posted work
 * after it, so a toast check sees only what that tap produced. waitFor and awaitToast wait for
 * answers that come back from the server later. The logon state is static, so it is cleared before
 * each test, and the app is ended after each one.
 */
package com.mivaro.mobile.life.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mivaro.mobile.life.host.Screens.awaitToast;
import static com.mivaro.mobile.life.host.Screens.confirm;
import static com.mivaro.mobile.life.host.Screens.home;
import static com.mivaro.mobile.life.host.Screens.idle;
import static com.mivaro.mobile.life.host.Screens.later;
import static com.mivaro.mobile.life.host.Screens.open;
import static com.mivaro.mobile.life.host.Screens.serverLines;
import static com.mivaro.mobile.life.host.Screens.smsCode;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.text;
import static com.mivaro.mobile.life.host.Screens.type;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponListActivity;
import com.mivaro.mobile.life.ui.commercial.commerciallist.CouponSearchActivity;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.logon.ForgetPasswordActivity;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.ui.logon.PerfectInformationActivity;
import com.mivaro.mobile.life.ui.logon.RegisterAccountActivity;
import com.mivaro.mobile.life.ui.logon.RegisterCheckActivity;
import com.mivaro.mobile.life.ui.mylife.MyLifeActivity;
import com.mivaro.mobile.life.ui.mylife.myorder.MyOrderActivity;
import com.mivaro.statistics.StatisticsProcessor;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Log on, register, log off, the member gate and the usage statistics, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class LogonScreensTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	/** The registered test user of stubs/standin-data.json. */
	private static final String ACCOUNT = "13800000000";
	private static final String PASSWORD = "test1234";

	@Before
	public void loggedOut() {
		// The logon state is static: a process that starts anew has no user.
		SuningLifeApplication.getInstance().setLoginStatus(false);
	}

	/** The logon screen from the personal centre; a wrong password, then a remembered logon that fills the screen next time. */
	@Test
	public void logOnFromThePersonalCentreAndRememberTheAccount() {
		// Switches the frame to the personal centre tab and returns that tab's activity.
		MyLifeActivity myLife = personalCentre(AppHost.tabs());
		// While logged out, the centre's user photo is the way into the logon screen.
		LogonActivity logon = (LogonActivity) tapAndFollow(myLife, R.id.persion_center_unlogon_user_photo);
		type(logon, R.id.etLogonAccount, ACCOUNT);
		type(logon, R.id.etLogonPassword, "wrong-pass");
		tap(logon, R.id.btnLogon);
		// The server refuses the wrong password with its toast, and the app stays logged out.
		awaitToast("您输入的账号或密码不正确");
		assertFalse(SuningLifeApplication.getLoginStatus());

		type(logon, R.id.etLogonPassword, PASSWORD);
		((CheckBox) logon.findViewById(R.id.cbIsRemember)).setChecked(true);
		tap(logon, R.id.btnLogon);
		// The logon answer arrives later, so the test polls until the logon screen finishes.
		waitFor("logon", logon::isFinishing);
		// RESULT_OK tells the screen that opened logon that the logon worked.
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) logon).getResultCode());
		// The user id and nickname come from the server's answer for ACCOUNT.
		assertEquals("100001", SuningLifeApplication.getInstance().globleUserId);
		assertEquals("测试会员", SuningLifeApplication.getInstance().globalUserNickName);

		// A fresh logon screen fills its fields from the remembered preferences.
		LogonActivity next = Robolectric.buildActivity(LogonActivity.class).setup().get();
		assertEquals(ACCOUNT, text(next, R.id.etLogonAccount));
		assertEquals(PASSWORD, text(next, R.id.etLogonPassword));
		assertTrue(((CheckBox) next.findViewById(R.id.cbIsRemember)).isChecked());
		assertTrue("the start logs on by itself", AppHost.prefs().getBoolean("isRemember", false));
		assertFalse("the password is kept encrypted", AppHost.prefs().getString("logonPwd", "").contains(PASSWORD));
	}

	/** The logon screen's checks: the button waits for both fields; the account and password rules. */
	@Test
	public void logonScreenChecksItsInput() {
		LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
		Button button = (Button) logon.findViewById(R.id.btnLogon);
		// The button stays disabled until both fields have content.
		assertFalse(button.isEnabled());
		type(logon, R.id.etLogonAccount, ACCOUNT);
		assertFalse(button.isEnabled());
		// A password of three spaces still leaves the button disabled, so this button treats
		// blanks as empty.
		type(logon, R.id.etLogonPassword, "   ");
		assertFalse("blank is empty", button.isEnabled());
		String phoneRule = "对不起！登录账户若为手机号则应输入11位的数字！";
		// An account of 12 digits, and below one of 7 digits, both break the phone rule of exactly
		// 11 digits.
		assertToastOnTap(logon, "138000000001", PASSWORD, phoneRule);
		assertToastOnTap(logon, "1380000", PASSWORD, phoneRule);
		// A five-character password gets the password toast, even with a valid phone account.
		assertToastOnTap(logon, ACCOUNT, "12345", "您的密码输入有误！");
		// A seven-digit account starting with 2 gets the password toast and not the phone rule, so
		// only accounts starting with 1 are checked as phone numbers.
		assertToastOnTap(logon, "2380000", "12345", "您的密码输入有误！");
	}

	/** Register from the logon screen, SMS code with its resend countdown, then log on as the new user. */
	@Test
	public void registerWithTheSmsCodeThenLogOn() {
		// A number other than ACCOUNT, which is already registered (registerFailuresShowTheirText
		// shows that refusal).
		String phone = "13911110001";
		MyLifeActivity personal = personalCentre(AppHost.tabs());
		LogonActivity logon = (LogonActivity) tapAndFollow(personal, R.id.persion_center_unlogon_user_photo);
		RegisterAccountActivity account = (RegisterAccountActivity) tapAndFollow(logon, R.id.btn_filter_right_register);
		type(account, R.id.etRegisterPhone, phone);
		type(account, R.id.etPassword, "abc123");
		type(account, R.id.etConfirmPassword, "abc123");
		tap(account, R.id.btnConfirmRegister);
		// The register screen finishes once the code has been sent, and it opens the code screen.
		waitFor("the SMS code sent", account::isFinishing);
		RegisterCheckActivity check = (RegisterCheckActivity) AppHost.follow(account);
		// The code issued first is kept, so the wait below can tell when a resent code replaces
		// it.
		String first = smsCode(phone);

		Button resend = (Button) check.findViewById(R.id.get_phone_check_code_again);
		// Resend cannot be tapped while the countdown runs.
		assertFalse(resend.isClickable());
		// After one second the label shows the countdown, starting from 60 seconds.
		later(1000);
		assertEquals("60秒", resend.getText().toString());
		// Another 61 seconds runs past the whole countdown. The label then turns back to resend,
		// and the button can be tapped.
		later(61000);
		assertEquals("重新发送", resend.getText().toString());
		assertTrue(resend.isClickable());
		resend.performClick();
		// The server issuing a different code shows that the resend reached it.
		waitFor("a new code", () -> !first.equals(smsCode(phone)));
		later(1000);
		assertEquals("countdown again", "60秒", resend.getText().toString());
		// A resend starts the countdown over and locks the button again.
		assertFalse(resend.isClickable());

		// Uses the latest code issued for the phone.
		type(check, R.id.edit_phone_check_code, smsCode(phone));
		tap(check, R.id.register_and_logon_btn);
		awaitToast("恭喜您，注册成功，请登录！");
		// Once registration succeeds, the code screen closes. The logon screen is still open
		// underneath and is used next.
		assertTrue(check.isFinishing());
		type(logon, R.id.etLogonAccount, phone);
		type(logon, R.id.etLogonPassword, "abc123");
		tap(logon, R.id.btnLogon);
		waitFor("logon", logon::isFinishing);
		assertEquals(phone, SuningLifeApplication.getInstance().globleLogonId);

		// The new member's own reviews: none yet.
		ListView centre = (ListView) personal.findViewById(R.id.listViewPro);
		// getView builds row 1 of the centre's list anew. Tapping the reviews entry in that row
		// opens the new member's reviews screen.
		centre.getAdapter().getView(1, null, centre).findViewById(R.id.persion_center_my_review).performClick();
		Activity reviews = AppHost.follow(personal);
		// The empty view shows when the server has no reviews for the member.
		waitFor("no reviews", () -> reviews.findViewById(R.id.emptyViewNoData).getVisibility() == View.VISIBLE);
	}

	/** The register screen's checks: phone, the password's length and character classes, the confirmation. */
	@Test
	public void registerScreenChecksItsInput() {
		RegisterAccountActivity account = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
		Button button = (Button) account.findViewById(R.id.btnConfirmRegister);
		type(account, R.id.etRegisterPhone, "13911110009");
		type(account, R.id.etPassword, "abc123");
		// Without the confirmation the button stays disabled.
		assertFalse(button.isEnabled());
		String passwordRule = "密码为6至20个字符，请使用字母加数字或符号的组合！";
		String mismatch = "您两次输入的密码不一致，请重新输入";
		// Each row holds a phone, a password, a confirmation and the expected toast. In the
		// password rows, "abc12" is too short at 5 characters, "abcdef" has no digit, and two rows
		// hold a space and a CJK character. All four get the same rule toast.
		String[][] cases = {
				{ "23911110009", "abc123", "abc123", "请输入正确的手机号码！" },
				{ "13911110009", "  ", "abc123", "对不起！密码不能为空！" },
				{ "13911110009", "abc123", "  ", "对不起！确认密码不能为空！" },
				{ "13911110009", "abc12", "abc12", passwordRule },
				{ "13911110009", "abcdef", "abcdef", passwordRule },
				{ "13911110009", "abc 123", "abc 123", passwordRule },
				{ "13911110009", "abc123中", "abc123中", passwordRule },
				{ "13911110009", "abc123", "abc124", mismatch },
		};
		for (String[] c : cases) {
			type(account, R.id.etRegisterPhone, c[0]);
			type(account, R.id.etPassword, c[1]);
			type(account, R.id.etConfirmPassword, c[2]);
			// Two spaces count as content for this button, unlike the logon one, so the blank
			// checks happen on tap.
			assertTrue(button.isEnabled());
			tap(account, R.id.btnConfirmRegister);
			// Joining the row into the message names the failing case.
			assertEquals(String.join(" / ", c), c[3], ShadowToast.getTextOfLatestToast());
			// No progress dialog shows, so each check fails before any request goes out.
			assertFalse(progressShowing());
		}
	}

	/** The SMS code screen's checks: the code's length, and input with no digit or letter is dropped as typed. */
	@Test
	public void smsCodeScreenChecksItsInput() {
		// The code screen takes the phone, the password and its confirmation as extras from the
		// register screen.
		Intent intent = new Intent().putExtra("registerId", "13911110009").putExtra("registerPassword", "abc123")
				.putExtra("registerPasswordVerify", "abc123");
		RegisterCheckActivity check = Robolectric.buildActivity(RegisterCheckActivity.class, intent).setup().get();
		// Input with no digit or letter is dropped as it is typed, leaving the field empty.
		type(check, R.id.edit_phone_check_code, "--");
		assertEquals("", text(check, R.id.edit_phone_check_code));
		String codeRule = "请输入正确的短信验证码";
		// An empty code gets its own toast. Codes of 3 and of 11 characters both break the length
		// rule.
		String[][] cases = { { "", "手机验证码不能为空" }, { "123", codeRule }, { "12345678901", codeRule } };
		for (String[] c : cases) {
			type(check, R.id.edit_phone_check_code, c[0]);
			tap(check, R.id.register_and_logon_btn);
			// The input is the assertion message, so a failure names the code that was tried.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertFalse(progressShowing());
		}
	}

	/** A refusal (264) and no answer (265) both close the progress and show their text, on both register screens. */
	@Test
	public void registerFailuresShowTheirText() {
		SuningTabActivity tabs = AppHost.tabs();
		// The taps go from the personal centre to logon, then to register.
		RegisterAccountActivity account = (RegisterAccountActivity) tapAndFollow(
				tapAndFollow(personalCentre(tabs), R.id.persion_center_unlogon_user_photo), R.id.btn_filter_right_register);
		// ACCOUNT is already registered, so the server refuses it.
		type(account, R.id.etRegisterPhone, ACCOUNT);
		type(account, R.id.etPassword, "abc123");
		type(account, R.id.etConfirmPassword, "abc123");
		tap(account, R.id.btnConfirmRegister);
		awaitToast("该手机号已被注册");
		assertFalse(progressShowing());

		SuningLifeConfig config = SuningLifeConfig.getInstance();
		// The server address is kept, because the shared config singleton is changed for the rest
		// of the test.
		String server = config.httpsLogonUrl;
		// Port 1 on loopback refuses the connection, which takes the network failure path.
		config.httpsLogonUrl = "https://127.0.0.1:1/";
		tap(account, R.id.btnConfirmRegister);
		awaitToast("网络连接失败，请检查您的网络！");
		assertFalse(progressShowing());

		config.httpsLogonUrl = server;
		// A new number with the address restored lets the request succeed this time.
		type(account, R.id.etRegisterPhone, "13911110002");
		tap(account, R.id.btnConfirmRegister);
		waitFor("the SMS code sent", account::isFinishing);
		RegisterCheckActivity check = (RegisterCheckActivity) AppHost.follow(account);
		// 61 seconds runs past the resend countdown, so the resend button is active.
		later(61000);
		config.httpsLogonUrl = "https://127.0.0.1:1/";
		tap(check, R.id.get_phone_check_code_again);
		awaitToast("网络连接失败，请检查您的网络！");
		assertFalse(progressShowing());
		config.httpsLogonUrl = server;
	}

	/** The personal centre's title button, confirmed, logs off and opens the logon screen. */
	@Test
	public void logOffFromThePersonalCentre() {
		SuningTabActivity tabs = AppHost.tabs();
		// AppHost.logOn gives the app a session the server knows about, so the logoff below can
		// succeed.
		AppHost.logOn(ACCOUNT, PASSWORD);
		MyLifeActivity myLife = personalCentre(tabs);
		tap(myLife, R.id.btn_filter_right_shutdown);
		confirm("登出");
		waitFor("the logoff", () -> !SuningLifeApplication.getLoginStatus());
		waitFor("the progress closed", () -> !progressShowing());
		// After logoff the user id is cleared.
		assertNull(SuningLifeApplication.getInstance().globleUserId);
		assertTrue(AppHost.follow(myLife) instanceof LogonActivity);
	}

	/** A logoff the server refuses (its session has ended) closes the progress and says so. */
	@Test
	public void refusedLogOffShowsItsText() {
		SuningTabActivity tabs = AppHost.tabs();
		// Only the local flag is set and no server session exists, so the server refuses the
		// logoff and the flag stays true.
		SuningLifeApplication.getInstance().setLoginStatus(true);
		MyLifeActivity myLife = personalCentre(tabs);
		tap(myLife, R.id.btn_filter_right_shutdown);
		confirm("登出");
		awaitToast("注销失败，请稍后再试！");
		assertFalse(progressShowing());
		assertTrue(SuningLifeApplication.getLoginStatus());
	}

	/** Forgot password → complete information → the logon screen (reached by its intent only). */
	@Test
	public void forgotPasswordLeadsBackToLogon() {
		ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
		tap(forget, R.id.forget_password_captcha);
		// The captcha button starts no activity.
		assertNull(AppHost.started(forget));
		// The confirm button opens the complete-information screen. That screen's button opens
		// logon and finishes itself, as the next two lines check.
		PerfectInformationActivity perfect = (PerfectInformationActivity) tapAndFollow(forget, R.id.forget_password_confirm);
		assertTrue(tapAndFollow(perfect, R.id.perfect_information_complete) instanceof LogonActivity);
		assertTrue(perfect.isFinishing());
	}

	/** A member action while logged out opens logon; after it, the wanted screen opens with the caller's intent. */
	@Test
	public void memberActionOpensLogonThenTheWantedScreen() {
		MyLifeActivity myLife = personalCentre(AppHost.tabs());
		// While logged out, the my-order entry opens logon instead of the order screen.
		LogonActivity logon = (LogonActivity) tapAndFollow(myLife, R.id.persion_center_my_order);
		type(logon, R.id.etLogonAccount, ACCOUNT);
		type(logon, R.id.etLogonPassword, PASSWORD);
		tap(logon, R.id.btnLogon);
		waitFor("logon", logon::isFinishing);
		// peekNextStartedActivity reads the intent without removing it, so AppHost.follow can
		// still find it below.
		Intent wanted = shadowOf((Activity) logon).peekNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), wanted.getComponent().getClassName());
		assertTrue(AppHost.follow(logon) instanceof MyOrderActivity);
	}

	/** What using the app records (here the logon) is uploaded at the next start and dropped once the tracker has it. */
	@Test
	public void usageRecordsReachTheTracker() {
		SuningTabActivity tabs = AppHost.tabs();
		Activity home = home(tabs);
		LogonActivity logon = (LogonActivity) tapAndFollow(personalCentre(tabs),
				R.id.persion_center_unlogon_user_photo);
		type(logon, R.id.etLogonAccount, ACCOUNT);
		type(logon, R.id.etLogonPassword, PASSWORD);
		tap(logon, R.id.btnLogon);
		waitFor("logon", logon::isFinishing);
		// The count before the next start lets the wait below see a newly uploaded record for the
		// account.
		int seen = serverLines("|R|" + ACCOUNT);
		home.findViewById(R.id.coupon).performClick();
		Activity list = open(home, CouponListActivity.class).get();
		list.findViewById(R.id.tv_title_search).performClick();
		Activity search = open(list, CouponSearchActivity.class).get();
		type(search, R.id.et_title_search, "影城");

		// The next start: the launcher screen hands over to the tabs and is closed. A search made
		// while its upload is on the way is kept for the next one.
		AppHost.launch().pause().stop().destroy();
		// The search is tapped while the upload is under way.
		search.findViewById(R.id.btn_search).performClick();
		waitFor("the upload", () -> serverLines("|R|" + ACCOUNT) > seen);
		assertTrue("the device's city", serverLines("|南京市|") > 0);
		// The landName records are dropped once the tracker has taken them.
		waitFor("the records dropped once the tracker took them",
				() -> StatisticsProcessor.getInstance(logon).getGeneral().loadInformation("landName").isEmpty());
		// The search made during the upload is still stored, ready for the next upload.
		assertTrue("the search made meanwhile", StatisticsProcessor.getInstance(logon).getGeneral().loadInformation("search").contains("|影城|"));
	}

	private static MyLifeActivity personalCentre(SuningTabActivity tabs) {
		// Selects the personal centre tab and returns that tab's activity.
		return tab(tabs, SuningTabActivity.PERSONAL_CENTER_TAB);
	}

	private static void tap(Activity a, int id) {
		// The assert names the missing view by its resource entry name.
		View v = a.findViewById(id);
		assertTrue("no view " + a.getResources().getResourceEntryName(id), v != null);
		// Clears the previous toast, so the latest-toast text afterwards comes from this tap
		// alone.
		ShadowToast.reset();
		v.performClick();
		// Runs the work the click posted, so synchronous checks and started activities show before
		// the caller looks.
		idle();
	}

	private static Activity tapAndFollow(Activity a, int id) {
		tap(a, id);
		// Fails the test if the tap started no activity.
		Activity next = AppHost.follow(a);
		assertTrue("nothing opened", next != null);
		return next;
	}

	/**
	 * Types both fields, taps logon and expects the given toast with no progress showing. The
	 * message names the pair that was tried.
	 */
	private static void assertToastOnTap(Activity logon, String account, String password, String toast) {
		type(logon, R.id.etLogonAccount, account);
		type(logon, R.id.etLogonPassword, password);
		tap(logon, R.id.btnLogon);
		assertEquals(account + " / " + password, toast, ShadowToast.getTextOfLatestToast());
		assertFalse(progressShowing());
	}

	private static boolean progressShowing() {
		// Checks the latest dialog the shadow has recorded. Before any dialog is shown this is
		// null, which counts as no progress showing.
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing();
	}
}
