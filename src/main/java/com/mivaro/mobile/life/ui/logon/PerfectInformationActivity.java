/*
 * Shows the information-completion screen and looks up its buttons in initComponent; onClick
 * answers the complete button by opening LogonActivity and finishing itself.
 */
package com.mivaro.mobile.life.ui.logon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;

/**
 * 完善信息页
 */
public class PerfectInformationActivity extends SuningLifeSlidingActivity
		implements View.OnClickListener {

	private Button btnBack;
	private Button btnPerfectInformationComplete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);
		setSubPageTitle(R.string.title_perfect_information);
		backToLastPage(this);
		initComponent();
		initClick();
	}

	private void initComponent() {
		// Only the complete button is given a click listener in initClick, so onClick handles that
		// single id.
		btnBack = (Button) findViewById(R.id.btn_back);
		btnPerfectInformationComplete = (Button) findViewById(R.id.perfect_information_complete);
	}

	private void initClick() {
		btnPerfectInformationComplete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perfect_information_complete:
			// finish() removes this screen after the login page is started, so backing out of
			// login does not return here.
			FunctionUtils.redirectActivity(this, LogonActivity.class);
			finish();
			break;
		}
	}
}
