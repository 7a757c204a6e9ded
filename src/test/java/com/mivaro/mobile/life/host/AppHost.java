package com.mivaro.mobile.life.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeFragmentActivity;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.logical.logon.LogonProcessor;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;
import com.mivaro.mobile.life.ui.initial.InitialActivity;

import java.security.Security;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.LifeServer;

/** Starts the app as the launcher does and follows the screens it opens. */
public final class AppHost {

	static {
		Security.removeProvider(KeyStoreProvider.NAME);
		Security.addProvider(new KeyStoreProvider());
	}

	private AppHost() {
	}

	/** The app's own preferences file (the application class's). */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ELifePreferences", 0);
	}

	/** A device on Wi-Fi, as a phone reports it (Robolectric's default network has no type name). */
	public static void onWifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
	}

	/**
	 * The launcher activity, started and shown, on Wi-Fi. As in a new process, no tab frame of an
	 * earlier test is left in the app's static fields.
	 */
	public static ActivityController<InitialActivity> launch() {
		onWifi();
		ReflectionHelpers.setStaticField(SuningLifeActivity.class, "mFrameActivity", null);
		ReflectionHelpers.setStaticField(SuningLifeFragmentActivity.class, "mFrameActivity", null);
		return Robolectric.buildActivity(InitialActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/**
	 * The app started with the stand-in server up and the guide already seen: the tab frame on its
	 * home tab.
	 */
	public static SuningTabActivity tabs() {
		LifeServer.start();
		prefs().edit().putBoolean("firstInstallAPK", false).commit();
		return (SuningTabActivity) follow(launch().get());
	}

	/** Logs the user on through the app's own logon processor, as the logon screen does. */
	public static void logOn(String account, String password) {
		LifeServer.start();
		final int[] result = new int[1];
		new LogonProcessor(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				result[0] = msg.what;
			}
		}).sendRequest(account, password, "N");
		if (!idleUntil(() -> result[0] != 0, 30000) || result[0] != SuningLifeHandleMessage.MSG_LOGIN_SUCCESS) {
			throw new IllegalStateException("logon of " + account + " gave " + result[0]);
		}
	}

	/**
	 * Takes the start that the app made last, or null when it made none. Robolectric keeps one list
	 * of starts for the whole app and a second one of starts with their request codes, and each start
	 * goes into both; both are cleared here, so that a later wait is met only by a later start.
	 */
	public static Intent started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		shadowOf(from).clearNextStartedActivities();
		return next;
	}

	/** Builds and shows the activity that {@code from} started last, or null when it started none. */
	public static Activity follow(Activity from) {
		Intent next = started(from);
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the test's app as its process ends: the requests it still has running finish, and their
	 * answers reach its own screens. Robolectric keeps one main looper for all tests, so an answer
	 * that came later would be handled in the next test, by a screen of this one, against the next
	 * test's application.
	 */
	public static void end() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) SuningLifeConfig.getInstance().getThreadPool();
		idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
				&& shadowOf(Looper.getMainLooper()).isIdle(), 30000);
	}

	/** Runs the main looper, and the work the app posts to it, until {@code done} holds or time runs out. */
	public static boolean idleUntil(java.util.function.BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}
}
