/*
 * Shows the forgot-password screen: onCreate inflates the layout and sets the title, then looks up
 * the two buttons and routes both of their clicks to this activity's onClick, where the confirm
 * button opens PerfectInformationActivity.
 */
package com.mivaro.mobile.life.ui.logon;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;

/**
 * 忘记密码页
 */
public class ForgetPasswordActivity extends SuningLifeSlidingActivity implements
		View.OnClickListener {

	private Button btnForgetPasswordCaptcha;
	private Button btnForgetPasswordConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		setSubPageTitle(R.string.title_forget_password);
		backToLastPage(this);
		// Must run before initClick, which registers listeners on the button fields assigned here;
		// swapping the two calls would hit null fields.
		initComponent();
		initClick();
	}

	private void initComponent() {
		btnForgetPasswordCaptcha = (Button) findViewById(R.id.forget_password_captcha);
		btnForgetPasswordConfirm = (Button) findViewById(R.id.forget_password_confirm);
	}

	private void initClick() {
		btnForgetPasswordCaptcha.setOnClickListener(this);
		btnForgetPasswordConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; only the confirm id starts another screen.
		switch (v.getId()) {
		case R.id.forget_password_captcha:
			break;
		case R.id.forget_password_confirm:
			FunctionUtils.redirectActivity(this, PerfectInformationActivity.class);
			break;
		}
	}

}
