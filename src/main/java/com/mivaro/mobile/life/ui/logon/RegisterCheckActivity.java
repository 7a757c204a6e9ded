/*
 * Runs the SMS verification step of registration, using the account, password, confirmation and
 * image code passed from RegisterAccountActivity. A 60-second countdown on the resend button
 * starts at creation and restarts after each successful resend. Resend goes through
 * RegisterProcessor with the flag "Y", and submit goes through RegisterCheckProcessor. Both
 * processors report to the same mHandler, which finishes the screen once registration succeeds. A
 * text watcher discards typed chunks that contain no letter or digit.
 */
package com.mivaro.mobile.life.ui.logon;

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
import com.mivaro.mobile.life.logical.logon.RegisterCheckProcessor;
import com.mivaro.mobile.life.logical.logon.RegisterProcessor;
import com.mivaro.mobile.life.utils.FunctionUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册短信验证界面
 */
public class RegisterCheckActivity extends SuningLifeSlidingActivity implements View.OnClickListener {

	private Button mBtnGetVerifyCode; // 获取短信验证码按钮
	private EditText mInputCode;
	private Button mRegisterAndLogon;
	private String mAccount;
	private String mPassword;
	private String mPasswordConfirm;
	private String mImgCheckCode;
	private Bundle mBundle;

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		// time persists between runs, so each posted run continues the same count.
		private int time = 60;

		@Override
		public void run() { // handler自带方法实现定时器

			// Trace: the runs show "60秒" down to "1秒", about one second apart. The next run finds
			// time at 0, resets it to 60, enables resending and does not repost, which stops the
			// timer.
			if (time == 0) {
				time = 60;
				mBtnGetVerifyCode.setText("重新发送");
				mBtnGetVerifyCode.setClickable(true);

			} else {
				mBtnGetVerifyCode.setText(Integer.toString(time) + "秒");
				time = time - 1;
				mBtnGetVerifyCode.setClickable(false);
				// Reposting itself is what keeps the countdown going. onDestroy removes the
				// pending run.
				handler.postDelayed(this, 1000); // 每隔1s执行
			}

		}

	};
	private RegisterProcessor mRegisterProcessor;// 再次获取手机验证码
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SuningLifeHandleMessage.MSG_NEW_REGISTER_SUCCESS: // 处理再次发送验证码成功的
				hideProgressDialog();
				// The button is unclickable while counting, so a resend cannot start a second
				// countdown.
				handler.postDelayed(runnable, 1000); // 再次发送启动定时器
				break;

			case SuningLifeHandleMessage.MSG_NEW_REGISTER_FAIL: // 处理再次发送验证码，验证码发送失败的
			case SuningLifeHandleMessage.MSG_NEW_REGISTER_ERROR:
				hideProgressDialog();
				String errorMsg = String.valueOf(msg.obj);
				if (TextUtils.isEmpty(errorMsg)) {
					displayToastLong("服务器系统繁忙，请稍后再试！ ");
				} else {
					displayToastLong(errorMsg);
				}
				break;
			// This case is sent by RegisterCheckProcessor once the SMS code is accepted.
			case SuningLifeHandleMessage.MSG_REGISTER_SUCCESS:
				// 注册验证成功
				hideProgressDialog();
				displayToastLong("恭喜您，注册成功，请登录！");
				finish();
				break;

			case SuningLifeHandleMessage.MSG_REGISTER_FAILER:
				hideProgressDialog();
				String str = String.valueOf(msg.obj);
				if (TextUtils.isEmpty(str)) {
					displayToastLong("服务器系统繁忙，请稍后再试！ ");
				} else {
					displayToastLong(str);
				}
				break;

			}
		};
	};
	private RegisterCheckProcessor mRegisterCheckProcessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_check);
		setSubPageTitle("短信验证");
		backToLastPage(this);
		initComponent();
		// The countdown starts immediately because the previous screen only opens this one after a
		// successful send.
		handler.postDelayed(runnable, 1000); // 发送验证码启动定时器
		mRegisterProcessor = new RegisterProcessor(mHandler); // 这是短信发送验证码的逻辑
		mRegisterCheckProcessor = new RegisterCheckProcessor(mHandler);// 手机验证码验证的逻辑
		getData();
		mBtnGetVerifyCode.setOnClickListener(this);
		mRegisterAndLogon.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so disabling the button has to come after the
		// listener is attached.
		mBtnGetVerifyCode.setClickable(false);
	}

	@Override
	protected void onDestroy() {
		// Removing the runnable stops it from updating the button after the activity is destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	/**
	 * 初始化组件实例
	 */
	private void initComponent() {
		mBtnGetVerifyCode = (Button) findViewById(R.id.get_phone_check_code_again); // 获得组册之后手机的验证码再次获取
		mInputCode = (EditText) findViewById(R.id.edit_phone_check_code);
		mRegisterAndLogon = (Button) findViewById(R.id.register_and_logon_btn);

		mInputCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The inserted chunk is s[start, start+count). If it has no letter or digit, the
				// text is cut back to s[0, start), which also drops anything after the cursor. For
				// example, typing "#" after "12" restores "12" with the cursor at 2. The setText
				// call re-fires this method with the kept text, which passes.
				CharSequence ch = s.subSequence(start, start + count);
				if (!TextUtils.isEmpty(ch)) {
					if (!checkInputCode(ch)) {
						mInputCode.setText(s.subSequence(0, start));
						mInputCode.setSelection(start);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 校验验证码
	 * 
	 * @param str
	 * @return 含有数字或字母时为true
	 */
	private boolean checkInputCode(CharSequence str) {
		// Returns true if str contains at least one digit or ASCII letter anywhere. For example,
		// "12#4" passes and "##" does not.
		int pdFlag = 0;

		String regex2 = "\\d";
		Pattern pattern2 = Pattern.compile(regex2);
		Matcher matcher2 = pattern2.matcher(str);
		if (matcher2.find())
			pdFlag++;

		String regex3 = "[a-zA-Z]";
		Pattern pattern3 = Pattern.compile(regex3);
		Matcher matcher3 = pattern3.matcher(str);
		if (matcher3.find())
			pdFlag++;
		if (pdFlag < 1)
			return false;
		else
			return true;
	}

	/**
	 * 获取上一个界面传递过来的数据
	 */
	private void getData() {
		// The keys match those put by RegisterAccountActivity on a successful send.
		mBundle = getIntent().getExtras();
		mAccount = mBundle.getString("registerId");
		mPassword = mBundle.getString("registerPassword");
		mPasswordConfirm = mBundle.getString("registerPasswordVerify");
		mImgCheckCode = mBundle.getString("imgCode");
	}

	@Override
	public void onClick(View v) {

		// Both buttons require a connected network; when offline, neither processor is called.
		NetworkInfo networkInfo = FunctionUtils.getActiveNetwork(this);
		if (networkInfo != null && networkInfo.isConnected()) {
			if (v.getId() == R.id.get_phone_check_code_again) {

				mRegisterProcessor.sendRequest(mAccount, mPassword, mPasswordConfirm, mImgCheckCode, "Y");
				displayProgressDialog("正在完成注册...");

			} else if (v.getId() == R.id.register_and_logon_btn) {
				String messageVerifyCode = mInputCode.getText().toString().trim();
				if (messageVerifyCode.equals("")) {

					displayToastShort("手机验证码不能为空");
					return;
				} else if (messageVerifyCode.length() > 10
						|| messageVerifyCode.length() < 4 || !checkInputCode(messageVerifyCode)) {
					displayToastShort("请输入正确的短信验证码");
					return;
				}
				// 验证短信码，下一步是需要验证手机验证码，
				mRegisterCheckProcessor.sendRequest(messageVerifyCode, "Y");
				displayProgressDialog("正在验证短信验证码...");
			}
		} else {
			displayToastShort("网络连接失败，请检查您的网络！");
			return;
		}
	}
}
