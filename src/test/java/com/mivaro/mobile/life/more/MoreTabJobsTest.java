package com.mivaro.mobile.life.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mivaro.mobile.life.host.Screens.alert;
import static com.mivaro.mobile.life.host.Screens.awaitToast;
import static com.mivaro.mobile.life.host.Screens.confirm;
import static com.mivaro.mobile.life.host.Screens.tab;
import static com.mivaro.mobile.life.host.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.more.MoreActivity;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import standin.LifeServer;

/** The More tab's rows from the app's start: update, feedback, the hotline (about us: StartJobsTest; clearing the cache: HomeJobsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = SuningLifeApplication.class)
public class MoreTabJobsTest {

	/** The app's answers still on their way reach this test's screens, not the next test's app. */
	@After
	public void endTheApp() {
		AppHost.end();
	}

	private static final String PACKAGE = "com.mivaro.mobile.life";

	@Before
	public void phoneWithSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The installed app, as an older version than the server's latest. */
	private static void installedVersion(int versionCode) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(PACKAGE).versionCode = versionCode;
	}

	/** The More tab of the app just started, once its version check has answered. */
	private static MoreActivity moreTab() {
		return moreTab(AppHost.tabs());
	}

	/** The frame on its More tab, once the tab's version check has answered. */
	private static MoreActivity moreTab(SuningTabActivity tabs) {
		MoreActivity more = tab(tabs, SuningTabActivity.MORE_TAB);
		TextView status = more.findViewById(R.id.tvUpdateStatus);
		View flag = more.findViewById(R.id.newUpdateFlagImg);
		waitFor("the version check", () -> !"正在检查版本更新...".equals(status.getText().toString())
				|| flag.getVisibility() == View.VISIBLE);
		return more;
	}

	/** Taps the update row, then "update now" in the dialog the check brings up. */
	private static void tapUpdateNow(MoreActivity more) {
		more.findViewById(R.id.updateVerRl).performClick();
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.button_positive) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		confirm("立即更新");
	}

	@Test
	public void tabShowsWhetherANewerVersionExists() {
		SuningTabActivity tabs = AppHost.tabs();
		MoreActivity more = moreTab(tabs);
		assertEquals("已经是最新版本", ((TextView) more.findViewById(R.id.tvUpdateStatus)).getText().toString());
		assertFalse(more.findViewById(R.id.updateVerRl).isClickable());

		// The installed app is older than the server's latest: checked again when the tab shows again.
		installedVersion(225);
		tab(tabs, SuningTabActivity.HOME_TAB);
		more = moreTab(tabs);
		assertEquals(View.VISIBLE, more.findViewById(R.id.newUpdateFlagImg).getVisibility());
		assertEquals(View.VISIBLE, more.findViewById(R.id.ivUpdateFlagArrow).getVisibility());
		assertTrue(more.findViewById(R.id.updateVerRl).isClickable());

		// Updated meanwhile: the row's own check answers that this is the latest version.
		installedVersion(226);
		more.findViewById(R.id.updateVerRl).performClick();
		awaitToast("已是最新版本！");
	}

	@Test
	public void updateDownloadsThePackageAndStartsItsInstall() throws Exception {
		installedVersion(225);
		MoreActivity more = moreTab();
		tapUpdateNow(more);

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor("the download", () -> !progress.isShowing());
		byte[] served = EntityUtils.toByteArray(new DefaultHttpClient()
				.execute(new HttpGet("http://appjson.shop.example/download/life-2.2.6.apk")).getEntity());
		assertEquals(served.length, progress.getMax());
		assertEquals(served.length, progress.getProgress());
		// In the app's own folder, which other apps can't write.
		File apk = new File(more.getExternalFilesDir(null), "SuningLife.apk");
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

		Intent install = AppHost.started(more);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void failedDownloadSaysSo() {
		installedVersion(225);
		// The package can't be written: its name is taken by a folder in the app's folder on the card.
		new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "SuningLife.apk").mkdirs();
		MoreActivity more = moreTab();
		tapUpdateNow(more);
		awaitToast("下载更新失败，请重试！");
		assertEquals(null, AppHost.started(more));
	}

	@Test
	public void feedbackIsMailedToTheInbox() {
		MoreActivity more = moreTab();
		more.findViewById(R.id.feedBackRl).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText text = dialog.findViewById(R.id.feedBackEt);
		Button submit = dialog.findViewById(R.id.submitBtn);
		assertFalse(submit.isEnabled());
		text.setText("地图找店很好用");
		assertTrue(submit.isEnabled());
		text.setText("");
		assertFalse(submit.isEnabled());

		text.setText("希望增加夜宵分类\n谢谢");
		submit.performClick();
		awaitToast("发送成功");
		String log = String.join("\n", LifeServer.log());
		assertTrue(log, log.contains("mail to feedback-inbox@company.example from app-sender@mail.example: 意见反馈\n"
				+ "  | 希望增加夜宵分类\n  | 谢谢"));
	}

	@Test
	public void hotlineIsDialled() {
		MoreActivity more = moreTab();
		more.findViewById(R.id.serviceTelRl).performClick();
		assertEquals("客服热线：4001234567", alert());
		confirm("拨打");
		Intent call = AppHost.started(more);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4001234567"), call.getData());
	}
}
