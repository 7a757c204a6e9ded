package com.mivaro.mobile.life.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The tab frame's activity manager: the real one starts activities through ActivityThread, which
 * Robolectric lacks, so each tab's activity is built once per id here, as the real manager keeps
 * one per id, and its window handed to the TabHost. As on the platform, only the current tab is
 * resumed, and only while the frame is: the tab left is paused, the one shown resumed, and the
 * frame's own pause and resume are passed on to its current tab.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManagerShadow {

	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	private boolean resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = started.get(id);
		boolean switching = !id.equals(currentId);
		if (resumed && switching && currentId != null) {
			started.get(currentId).pause();
		}
		if (controller == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
			started.put(id, controller);
		}
		if (resumed && switching) {
			controller.resume();
		}
		currentId = id;
		return controller.get().getWindow();
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (currentId != null) {
			started.get(currentId).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		resumed = false;
		if (currentId != null) {
			started.get(currentId).pause();
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> controller = started.get(id);
		return controller == null ? null : controller.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(currentId);
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}
}
