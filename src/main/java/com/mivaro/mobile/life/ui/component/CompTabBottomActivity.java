package com.mivaro.mobile.life.ui.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;

/**
 * Base of the main frame: a TabHost with the tab bar at the bottom, each tab running an activity
 * in this activity group (the base activity is an ActivityGroup, whose LocalActivityManager
 * hosts the tab activities).
 */
public abstract class CompTabBottomActivity extends SuningLifeActivity {

	/**
	 * The count badge (txtCount) of the indicator added last. Hidden by the indicator layout
	 * until someone shows it.
	 */
	public TextView mCountTextView;

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.component_tab_content);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// With the activity manager, tab contents given as intents are started as child
		// activities.
		mTabHost.setup(getLocalActivityManager());
	}

	/**
	 * The frame itself is no page: the frame variant resumes without statistics, which the
	 * tab activities record for themselves.
	 */
	@Override
	protected void onResume() {
		super.onResume(true);
	}

	public TabHost getTabHost() {
		return mTabHost;
	}

	public TabWidget getTabWidget() {
		return mTabHost.getTabWidget();
	}

	/**
	 * Adds a tab whose indicator shows iconRes (a state list, so it follows the selected tab)
	 * and whose content is the activity of intent.
	 */
	protected void addTabForIntent(String tag, int iconRes, Intent intent) {
		View indicator = LayoutInflater.from(this).inflate(R.layout.component_tab_indicator,
				getTabWidget(), false);
		indicator.findViewById(R.id.tab_item_bg_id).setBackgroundResource(iconRes);
		mCountTextView = (TextView) indicator.findViewById(R.id.txtCount);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}
}
