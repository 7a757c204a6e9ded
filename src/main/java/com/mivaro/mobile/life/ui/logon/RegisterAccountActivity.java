/*
 * Runs the first registration screen, which collects a phone number, a password and its
 * confirmation. Three text watchers keep the confirm button enabled only while all three fields
 * are non-empty. A click validates the input in a fixed order, checks the network, and sends the
 * values through RegisterProcessor with the flag "N". The processor answers through mHandler: on
 * success the same values are forwarded to RegisterCheckActivity and this screen closes, and on
 * failure a toast is shown.
 */
package com.mivaro.mobile.life.ui.logon;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.SuningLifeSlidingActivity;
import com.mivaro.mobile.life.logical.logon.RegisterProcessor;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.statistics.StatisticsProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册第一个界面
 */
public class RegisterAccountActivity extends SuningLifeSlidingActivity {

    public static final int REQUEST_CODE = 1;
	/**
	 * Both length bounds are inclusive: a password of 6 or 20 characters passes, while one of 5 or
	 * 21 is rejected.
	 */
	private static final int PASSWORDMINNUM = 6;
	private static final int PASSWORDMAXNUM = 20;

	private Button mBtnOK;

	private EditText mEtAccount;

	private EditText mEtPassword;

	private EditText mEtPasswordConfirm;

	private String mAccount;
	private String mPassword;
	private String mPasswordConfirm;
	private String mImgCheckCode;

	private RegisterProcessor mRegisterProcessor;

	/**
	 * 注册回调
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with no looper argument while the activity is being built, so
			// these messages arrive on the main thread and may touch views directly.
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_NEW_REGISTER_SUCCESS:
				hideProgressDialog();
				// The extra keys must match those read in RegisterCheckActivity.getData. The
				// values are the trimmed ones stored by the click listener.
				Intent intent = new Intent();
				intent.putExtra("registerId", mAccount);// 注册使用账号
				intent.putExtra("registerPassword", mPassword);// 注册使用密码
				intent.putExtra("registerPasswordVerify", mPasswordConfirm);// 注册使用的确认密码
				intent.putExtra("imgCode", mImgCheckCode);// 注册使用验证的图象验证码
				// "from" is copied only when the caller supplied a non-empty value, so the next
				// screen gets the extra only in that case.
				String from = getIntent().getStringExtra("from");
				if (!TextUtils.isEmpty(from)) {
					intent.putExtra("from", from);
				}
				intent.setClass(RegisterAccountActivity.this, RegisterCheckActivity.class);
				startActivity(intent);
				// Finishing here means Back from the SMS screen does not return to this form.
				finish();
				break;
			// On failure from RegisterProcessor (264 refused, 265 no answer), its text is shown if
			// non-empty; otherwise a generic busy message is shown.
			case SuningLifeHandleMessage.MSG_NEW_REGISTER_FAIL:
			case SuningLifeHandleMessage.MSG_NEW_REGISTER_ERROR:
				hideProgressDialog();
				String tips = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(tips)) {
					displayToastLong(tips);
				} else {
					displayToastLong("服务器系统繁忙，请稍后再试！ ");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_account);
		setSubPageTitle("注册");
		backToLastPage(this);
		// initalize must run before logonOkClick, because it is what assigns mBtnOK.
		initalize();
		logonOkClick(mBtnOK);
	}

	/**
	 * 初始化view以及监听器
	 */
	private void initalize() {
		mBtnOK = (Button) findViewById(R.id.btnConfirmRegister);
		mEtAccount = (EditText) findViewById(R.id.etRegisterPhone);
		mEtPassword = (EditText) findViewById(R.id.etPassword);
		mEtPasswordConfirm = (EditText) findViewById(R.id.etConfirmPassword);

		// The button is first set from whatever text the fields start with, before any watcher has
		// fired.
		String strAcc = mEtAccount.getText().toString();
		String strPwd = mEtPassword.getText().toString();
		String strPwdConfirm = mEtPasswordConfirm.getText().toString();

		// getText().toString() does not return null, so only the emptiness tests matter. The text
		// is not trimmed here, so a field holding only spaces still enables the button; the click
		// then trims it and rejects it.
		if (strAcc != null && !strAcc.equals("") && strPwd != null && !strPwd.equals("") && strPwdConfirm != null && !strPwdConfirm.equals("")) {
			mBtnOK.setEnabled(true);
			mBtnOK.setBackgroundResource(R.drawable.btn_green);
			mBtnOK.setTextColor(getResources().getColor(R.color.btn_text_green));
		} else {
			mBtnOK.setEnabled(false);
			mBtnOK.setBackgroundResource(R.drawable.btn_gray_normal);
			mBtnOK.setTextColor(getResources().getColor(R.color.unit_rule_context_color));
		}

		// Each of the three watchers reads all three fields, so an edit in any one of them
		// re-evaluates the whole form.
		mEtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strAcc = mEtAccount.getText().toString();
				String strPwd = mEtPassword.getText().toString();
				String strPwdConfirm = mEtPasswordConfirm.getText().toString();

				if (strAcc != null && !strAcc.equals("") && strPwd != null && !strPwd.equals("") && strPwdConfirm != null
						&& !strPwdConfirm.equals("")) {
					mBtnOK.setEnabled(true);
					mBtnOK.setBackgroundResource(R.drawable.btn_green);
					mBtnOK.setTextColor(getResources().getColor(R.color.btn_text_green));
				} else {
					mBtnOK.setEnabled(false);
					mBtnOK.setBackgroundResource(R.drawable.btn_gray_normal);
					mBtnOK.setTextColor(getResources().getColor(R.color.unit_rule_context_color));
				}
			}

		});

		// Same whole-form check as the account watcher, triggered by password edits.
		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String strAccNum = mEtAccount.getText().toString();
				String strPassWd = mEtPassword.getText().toString();
				String strConfirm = mEtPasswordConfirm.getText().toString();

				if (strAccNum != null && !strAccNum.equals("") && strPassWd != null && !strPassWd.equals("") && strConfirm != null
						&& !strConfirm.equals("")) {
					mBtnOK.setEnabled(true);
					mBtnOK.setBackgroundResource(R.drawable.btn_green);
					mBtnOK.setTextColor(getResources().getColor(R.color.btn_text_green));
				} else {
					mBtnOK.setEnabled(false);
					mBtnOK.setBackgroundResource(R.drawable.btn_gray_normal);
					mBtnOK.setTextColor(getResources().getColor(R.color.unit_rule_context_color));
				}
			}
		});
		// Same whole-form check, triggered by confirmation edits.
		mEtPasswordConfirm.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String accNum = mEtAccount.getText().toString();
				String passWord = mEtPassword.getText().toString();
				String pwdConfirm = mEtPasswordConfirm.getText().toString();

				if (accNum != null && !accNum.equals("") && passWord != null && !passWord.equals("") && pwdConfirm != null
						&& !pwdConfirm.equals("")) {
					mBtnOK.setEnabled(true);
					mBtnOK.setBackgroundResource(R.drawable.btn_green);
					mBtnOK.setTextColor(getResources().getColor(R.color.btn_text_green));
				} else {
					mBtnOK.setEnabled(false);
					mBtnOK.setBackgroundResource(R.drawable.btn_gray_normal);
					mBtnOK.setTextColor(getResources().getColor(R.color.unit_rule_context_color));
				}
			}
		});
	}

	/**
	 * “注册”操作
	 * 
	 * @param btnOK
	 */
	private void logonOkClick(Button btnOK) {
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed values are kept in fields so that mHandler can forward exactly what
				// was sent.
				mAccount = mEtAccount.getText().toString().trim();
				mPassword = mEtPassword.getText().toString().trim();
				mPasswordConfirm = mEtPasswordConfirm.getText().toString().trim();

				// The account must be exactly 11 digits starting with 1. For example, 13812345678
				// passes, while 1381234567 (10 digits) and 23812345678 fail.
				Pattern pMobile = Pattern.compile("^1\\d{10}$");
				Matcher matcher = pMobile.matcher(mAccount);
				// This class rejects <, >, a full-width semicolon, curly single quotes and a
				// space. Because the text was trimmed, only inner spaces can match.
				Pattern pattern = Pattern.compile("[<>；‘’\\ ]");
				Matcher matcherTwo = pattern.matcher(mPassword);
				// The checks run in order and the first failure shows its toast and stops, so at
				// most one message appears per click.
				if (!matcher.matches()) {

					displayToastShort("请输入正确的手机号码！");

				} else if (mPassword.equals("")) {

					displayToastShort("对不起！密码不能为空！");

				} else if (mPasswordConfirm.equals("")) {

					displayToastShort("对不起！确认密码不能为空！");

				} else if (mPassword.length() < PASSWORDMINNUM || mPassword.length() > PASSWORDMAXNUM) {
					displayToastShort("密码为" + PASSWORDMINNUM + "至" + PASSWORDMAXNUM + "个字符，请使用字母加数字或符号的组合！");
				} else if (matcherTwo.find() || !checkInput(mPassword)) {
					displayToastShort("密码为" + PASSWORDMINNUM + "至" + PASSWORDMAXNUM + "个字符，请使用字母加数字或符号的组合！");
				} else if (!mPassword.equals(mPasswordConfirm)) {
					displayToastShort("您两次输入的密码不一致，请重新输入");
				} else {
					// The network is checked only after validation passes. When offline, no
					// request is built.
					NetworkInfo networkInfo = FunctionUtils.getActiveNetwork(RegisterAccountActivity.this);
					if (networkInfo != null && networkInfo.isConnected()) {
						// A new processor is built on each successful click and reports back
						// through mHandler.
						mRegisterProcessor = new RegisterProcessor(mHandler);
						mRegisterProcessor.sendRequest(mAccount, mPassword, mPasswordConfirm, mImgCheckCode, "N");
						StatisticsProcessor.setRegistr(RegisterAccountActivity.this, mAccount);
						// The dialog is hidden by mHandler on success, failure or error.
						displayProgressDialog("正在注册...");
					} else {
						displayToastShort("网络异常，请检查网络！");
					}
				}
			}// end onclick

		});
	}

	/**
	 * Counts how many categories appear in str: digits, ASCII letters and listed symbols. Returns
	 * true only when every character is allowed and at least two categories appear. For example,
	 * "abc123" gives 2 and true, "abcdef" gives 1 and false, "abc!!!" gives true, and "abc12?"
	 * gives false because '?' is not in the allowed set.
	 */
	private static boolean checkInput(String str) {
		boolean flag = true;

		int pdFlag = 0;

		/* 匹配数字 */
		String regx1 = "\\d";
		Pattern pd1 = Pattern.compile(regx1);
		Matcher mc1 = pd1.matcher(str);
		if (mc1.find())
			pdFlag++;

		/* 匹配字母 */
		String regx2 = "[a-zA-Z]";
		Pattern pd2 = Pattern.compile(regx2);
		Matcher mc2 = pd2.matcher(str);
		if (mc2.find())
			pdFlag++;

		/* 匹配特殊字符 */
		char[] ch = str.toCharArray();
		// The leading '-' is literal. This class covers digits, letters and the listed symbols,
		// and each character is tested on its own.
		String regx3 = "[-\\da-zA-Z`=\"\\[\\],./~!@#$%^&*()_+|:]+";
		Pattern pd = Pattern.compile(regx3);
		for (int i = 0, l = ch.length; i < l; i++) {
			Matcher mc = pd.matcher(String.valueOf(ch[i]));
			if (!mc.find()) {
				flag = false ;
			}
		}
		// The symbol category counts only when every character passed the per-character test.
		if (flag) {
			String regx4 = "[-`=\"\\[\\],./~!@#$%^&*()_+|:]+";
			Pattern pd3 = Pattern.compile(regx4);
			Matcher mc3 = pd3.matcher(str);
			if (mc3.find()) {
				pdFlag++;
			}
		} else {
			return false;
		}

		// flag is true at this point, so the method returns true whenever two or more categories
		// were found.
		if (pdFlag >= 2) {
			return  flag;
		}
		return false;
	}
}
