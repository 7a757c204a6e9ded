package com.mivaro.mobile.life.widgets;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared toast: a new message replaces the one on screen instead of queueing behind it.
 */
public class CustomToast {

	private static Toast mToast;

	/**
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			// The application context, so the shared toast does not hold on to an activity.
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
