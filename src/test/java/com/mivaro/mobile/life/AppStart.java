package com.mivaro.mobile.life;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.mobile.life.host.AppHost;
import com.mivaro.mobile.life.host.Screens;
import com.mivaro.mobile.life.ui.component.SuningTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import standin.LifeServer;

/**
 * Starts the app as a phone's launcher does, with the stand-in server up, and shows each screen it
 * reaches: the first-run guide (unless -Dstart.guideSeen=true), then the tab frame on its home tab
 * once home has loaded. Each screen's texts go to the output and its picture to target/start/.
 * Not a test: it checks nothing. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws IOException {
		LifeServer.start();
		// Frames drawn as on a device (scrolls and view animations run as the clock moves).
		ShadowView.setUseRealDrawTraversals(true);
		if (Boolean.getBoolean("start.guideSeen")) {
			AppHost.prefs().edit().putBoolean("firstInstallAPK", false).commit();
		}
		Activity screen = AppHost.follow(AppHost.launch().get());
		if (!(screen instanceof SuningTabActivity)) {
			// The guide: swipe to its last page, where the button comes in, and tap it.
			int width = screen.getWindow().getDecorView().getWidth();
			Screens.swipe(screen, width * 0.8f, width * 0.2f);
			Screens.swipe(screen, width * 0.8f, width * 0.2f);
			show(screen, "guide");
			screen.findViewById(R.id.btnSlidingGuide).performClick();
			screen = AppHost.follow(screen);
		}
		final SuningTabActivity tabs = (SuningTabActivity) screen;
		// Home loads from the server: location fix, city, then its districts in the grid.
		boolean loaded = AppHost.idleUntil(() -> {
			Activity home = tabs.getLocalActivityManager().getCurrentActivity();
			GridView grid = (GridView) home.findViewById(R.id.homegridview);
			return grid != null && grid.getCount() > 0;
		}, 30000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(tabs, loaded ? "home" : "home (not loaded in 30 s)");
	}

	/** Prints the texts the screen shows and writes its picture to target/start/NAME.png. */
	private static void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		printTexts(decor);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start/" + name.split(" ")[0] + ".png");
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png.getAbsolutePath());
	}

	/** The visible TextViews' texts, depth-first. */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
