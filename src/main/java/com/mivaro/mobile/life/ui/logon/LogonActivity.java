/*
 * Runs the login screen. onCreate fills the fields from stored preferences when auto-logon was
 * saved, then keeps the logon button enabled only while both trimmed fields are non-empty. A click
 * validates the input in userLogon, sends it through LogonProcessor and shows a progress dialog.
 * LogonProcessor reports back through mHandler, which closes the dialog and either shows the error
 * text or finishes with RESULT_OK. The static mIntent and mGoActivity, set through
 * setActionAndData, choose an activity to start after a successful login and are cleared once
 * used.
 */
package com.mivaro.mobile.life.ui.logon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.logon.LogonProcessor;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.statistics.StatisticsProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录页面 可通过设置登录成功跳转的Activity
 */
public class LogonActivity extends SuningLifeSlidingActivity implements
		View.OnClickListener {
	private Button btnLogon;
	private Button btnRegisterAccount;
	private AutoCompleteTextView etLogonAccount;
	private EditText etLogonPassword;
	private CheckBox mCbIsRemember;
	private String accountInput;
	private String pwdInput;
	private Intent intent;
	private LogonProcessor mLogonProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		setSubPageTitle(R.string.title_logon);
		backToLastPage(this);
		initComponent();
		initClick();
	}

	/**
	 * 初始化组建
	 */
	private void initComponent() {
		// 登录按钮
		btnLogon = (Button) findViewById(R.id.btnLogon);
		//注册按钮
		btnRegisterAccount = (Button) findViewById(R.id.btn_filter_right_register);
		btnRegisterAccount.setVisibility(View.VISIBLE);
		// 用户名输入框
		etLogonAccount = (AutoCompleteTextView) findViewById(R.id.etLogonAccount);
		// 密码输入框
		etLogonPassword = (EditText) findViewById(R.id.etLogonPassword);
		// 记住登录状态
		mCbIsRemember = (CheckBox) findViewById(R.id.cbIsRemember);
		
		// The saved password is decrypted through AesUtil before display, and the remember box is
		// ticked so a later logon sends "Y" again unless the user unticks it.
		if (SuningLifeApplication.getInstance().getPreferencesVal("isAutoLogon", false)) {
			etLogonAccount.setText(SuningLifeApplication.getInstance()
					.getPreferencesVal("logonAccount", ""));
			etLogonPassword.setText(AesUtil.decryptStored(SuningLifeApplication.getInstance()
					.getPreferencesVal("logonPwd", "")));
			mCbIsRemember.setChecked(true);
		}
		// 登录请求处理器
		mLogonProcessor = new LogonProcessor(mHandler);

		// The button state is computed once here because the text filled in above is set before
		// the watchers are attached, so it does not trigger them.
		accountInput = etLogonAccount.getText().toString().trim();
		pwdInput = etLogonPassword.getText().toString().trim();
		if (accountInput == null || accountInput.equals("") || pwdInput == null
				|| pwdInput.equals("")) {
			btnLogon.setEnabled(false);
			btnLogon.setBackgroundResource(R.drawable.btn_gray_normal);
			btnLogon.setTextColor(getResources().getColor(
					R.color.unit_rule_context_color));
		} else {
			btnLogon.setEnabled(true);
			btnLogon.setBackgroundResource(R.drawable.btn_green);
			btnLogon.setTextColor(getResources().getColor(R.color.btn_text_green));
		}
		// Each watcher rereads both fields, so editing either one updates the button; for example,
		// an account of three spaces trims to empty and disables it.
		etLogonAccount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String accountNum = etLogonAccount.getText().toString().trim();
				String pwdNum = etLogonPassword.getText().toString().trim();
				if (accountNum == null || accountNum.equals("") || pwdNum == null
						|| pwdNum.equals("")) {
					btnLogon.setEnabled(false);
					btnLogon.setBackgroundResource(R.drawable.btn_gray_normal);
					btnLogon.setTextColor(getResources().getColor(
							R.color.unit_rule_context_color));
				} else {
					btnLogon.setEnabled(true);
					btnLogon.setBackgroundResource(R.drawable.btn_green);
					btnLogon.setTextColor(getResources().getColor(
							R.color.btn_text_green));
				}
			}
		});
		
		etLogonPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String accountN = etLogonAccount.getText().toString().trim();
				String pwdN = etLogonPassword.getText().toString().trim();
				if (accountN == null || accountN.equals("") || pwdN == null
						|| pwdN.equals("")) {
					btnLogon.setEnabled(false);
					btnLogon.setBackgroundResource(R.drawable.btn_gray_normal);
					btnLogon.setTextColor(getResources().getColor(
							R.color.unit_rule_context_color));
				} else {
					btnLogon.setEnabled(true);
					btnLogon.setBackgroundResource(R.drawable.btn_green);
					btnLogon.setTextColor(getResources().getColor(
							R.color.btn_text_green));
				}
				
				
			}
		});
	}

	/**
	 * 注册点击事件
	 */
	private void initClick() {
		btnLogon.setOnClickListener(this);
		btnRegisterAccount.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录点击事件
		case R.id.btnLogon:
			userLogon();
			break;
		case R.id.btn_filter_right_register:
			FunctionUtils.redirectActivity(this, RegisterAccountActivity.class);
		default:
			break;
		}
	}

	/**
	 * 用户登录
	 */
	private void userLogon() {
		String mAccount = etLogonAccount.getText().toString().trim();
		String mPassword = etLogonPassword.getText().toString().trim();

		// Hides the soft keyboard from the focused view before any toast or progress dialog
		// appears; this step is skipped when nothing has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// All-digit accounts are checked for phone-number length: 12 to 50 digits is rejected, and
		// so is 1 to 10 digits starting with 1. For example, 13812345678 (11 digits) passes,
		// 1381234 is rejected, and 23456 passes because it does not start with 1.
		Pattern mPatternOne = Pattern.compile("^\\d{12,50}$");
		Matcher mMatcherOne = mPatternOne.matcher(mAccount);

		Pattern mPatternAnother = Pattern.compile("^\\d{1,10}$");
		Matcher mMatcherAnother = mPatternAnother.matcher(mAccount);
		// The checks stop at the first failure, so an empty account is reported before any
		// password problem.
		if (mAccount.equals("")) {
			displayToastShort("请输入登录账号！");
		} else if (mMatcherOne.matches() || (mAccount.startsWith("1")&&mMatcherAnother.matches())) {
			displayToastShort("对不起！登录账户若为手机号则应输入11位的数字！");
		} else if (mPassword.equals("")) {
			Toast.makeText(this, "请输入密码!", Toast.LENGTH_SHORT).show();
		} else if (mPassword.length() < 6) {
			Toast.makeText(this, "您的密码输入有误！", Toast.LENGTH_SHORT).show();
		} else {
			// Each attempt builds a fresh processor bound to mHandler and passes the remember box
			// as "Y" or "N"; the trimmed password is what gets sent.
			mLogonProcessor = new LogonProcessor(mHandler);
			mLogonProcessor.sendRequest(mAccount, mPassword,
					mCbIsRemember.isChecked() ? "Y" : "N");
			StatisticsProcessor.setLandName(this, mAccount);
			displayProgressDialog("正在登录中,请稍等...");
		}

	}

	/**
	 * Created when the activity is constructed, so it handles messages on the thread that built
	 * the activity; every message first dismisses the progress dialog shown by userLogon.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideProgressDialog();
			switch (msg.what) {
			// 登录失败
			case SuningLifeHandleMessage.MSG_LOGIN_FAIL:
			case SuningLifeHandleMessage.MSG_LOGIN_ERROR:
				// For both failure kinds, msg.obj must hold the message text as a String, or the
				// cast fails.
				displayToastLong((String) msg.obj);
				break;
			// 登录成功
			case SuningLifeHandleMessage.MSG_LOGIN_SUCCESS:
				// With no stored target, the login state is recorded on the application and the
				// caller receives RESULT_OK.
				if (mGoActivity == null) {
					// 设置登录状态
					SuningLifeApplication.getInstance().setLoginStatus(true);
					setResult(RESULT_OK);
					finish();
				} else {
					// Requires setActionAndData to have supplied a non-null intent along with the
					// target; the statics are then cleared so a later login does not redirect
					// again.
					mIntent.setClass(LogonActivity.this, mGoActivity);// 设置目标活动
					startActivity(mIntent);
					mIntent = null;
					mGoActivity = null;
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Static, so the pending redirect is shared by every LogonActivity instance and lasts until a
	 * successful login uses it.
	 */
	private static Intent mIntent;
	public static Class mGoActivity;

	public static void setActionAndData(Intent mIntent, Class mGoActivity) {
		LogonActivity.mIntent = mIntent;
		LogonActivity.mGoActivity = mGoActivity;
	}

}
