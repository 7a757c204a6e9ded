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
 * one per id, and its window handed to the TabHost.
 */
@Implements(LocalActivityManager.class)
public class TabActivityManagerShadow {

	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
			started.put(id, controller);
		}
		currentId = id;
		return controller.get().getWindow();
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
