/*
 * Runs app startup: it first sets the network proxy from the connection type, then picks a server
 * environment, which is fixed to "prd" in release builds and otherwise comes from SelectEnvDialog.
 * Once the address is set, chargeToAutoLoginWay either sends a remembered-account logon through
 * LogonProcessor, opens the sliding guide on first install, or goes straight to the home screen.
 * The dialog and the logon processor both report back through mHandler, which continues the flow.
 */
package com.mivaro.mobile.life.ui.initial;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeActivity;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.logical.logon.LogonProcessor;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.SuningHttpClient;
import com.mivaro.statistics.StatisticsProcessor;

/**
 * 初始类,初始完成后,若自动登录,则跳转到自动登录,否则直接进入功能首页面.
 * 
 * @see SuningLifeConfig
 */
public class InitialActivity extends SuningLifeActivity {
    protected Cursor mCursor;
    private SelectEnvDialog selectEnvDialog;
    /**
     * 完成
     */
    public static final int FINISHED = 1;
    private TextView autoLogonText;
    /** 日志TAG */
    public static final Object TAG = "InitalActivity";
    /** 初始会话ID */
    public static final String INITIAL_SESSION_ID = "1987-05-08 12:12:12:22";

    /**
     * Gets results from both LogonProcessor and SelectEnvDialog on the main thread. Logon failure
     * and logon error are handled alike, and both still go on to the home screen, so a failed
     * auto-logon does not hold up startup.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SuningLifeHandleMessage.MSG_LOGIN_SUCCESS:
                displayToastShort("自动登录成功");
                // mFrameActivity comes from the base class and may be unset here; its counter view
                // is hidden only when it exists.
                if (mFrameActivity != null) {
                    mFrameActivity.mCountTextView.setVisibility(View.GONE);
                }
                startHomeActivity();
                break;
            case SuningLifeHandleMessage.MSG_LOGIN_FAIL:
            case SuningLifeHandleMessage.MSG_LOGIN_ERROR:
                displayToastShort("自动登录失败");
                startHomeActivity();
                break;
            case SuningLifeHandleMessage.MSG_SELECT_ENVIRONMENT_SUCCESS:
                // 选择环境后设置地址
                SuningLifeConfig.getInstance().setUrl((String) msg.obj);
                chargeToAutoLoginWay();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        autoLogonText = (TextView) findViewById(R.id.text_auto_logon);
        startInit();// 初始化
    }

    /**
     * @Description：开始初始化
     */
    private void startInit() {
        setProxy();
        new SuningLifeApplication();
        new SuningLifeConfig();
        
        // Release builds skip the dialog. Otherwise startup waits until the dialog posts its
        // choice to mHandler.
        if(SuningLifeConfig.getInstance().isRelease){
           SuningLifeConfig.getInstance().setUrl("prd");
           chargeToAutoLoginWay();
        } else {
            displaySelectEnvDialog();
        }
        
    }
    /**
     * @Description：设置代理
     */
    private void setProxy(){
        String netType = FunctionUtils.getNetType(SuningLifeApplication.getInstance().getBaseContext());
        // Only a net type equal to "wap", ignoring case, turns the proxy on. A null or any other
        // type turns it off, and only when the HTTP client reports it is currently using a proxy.
        if (netType != null && "wap".equals(netType.toLowerCase())) {
            SuningLifeConfig.getInstance().enableProxy("10.0.0.172", 80);
        } else{
            if(SuningHttpClient.viaProxy)
                SuningLifeConfig.getInstance().disableProxy();
        }
    }
    /**
     * @Description：是否走登录
     */
    private void chargeToAutoLoginWay() {
        // isRemember defaults to false, so with no saved preference no logon is attempted.
        boolean isAutoLogon = SuningLifeApplication.getInstance().getPreferencesVal("isRemember", false);
            if (isAutoLogon) {
                LogonProcessor logonProcessor = new LogonProcessor(mHandler);
                String logonAccount = SuningLifeApplication.getInstance().getPreferencesVal("logonAccount", "");
                // The stored password is decrypted before it is sent; a missing value is read as
                // the empty string.
                String logonPwd = AesUtil.decryptStored(SuningLifeApplication.getInstance().getPreferencesVal("logonPwd", ""));
                // Inside this branch isAutoLogon is true, so the third argument is always "Y". The
                // method returns here, and navigation waits for LogonProcessor's reply on
                // mHandler.
                logonProcessor.sendRequest(logonAccount, logonPwd, (isAutoLogon ? "Y" : "N"));
                autoLogonText.setText("自动登录中...");
                return;
            } else {
                // 如果是首次安装则进入引导页,否则进入主页面
                if (SuningLifeApplication.getInstance().getPreferencesVal("firstInstallAPK", true)) {
                    FunctionUtils.redirectActivity(this, SlidingAroundGuideActivity.class);
                    finish();
                    return;
                }
            }

        startHomeActivity();
    }

    private void displaySelectEnvDialog(){
        selectEnvDialog = new SelectEnvDialog(this, R.style.dialogListView, mHandler);
        // Not cancelable, because closing without a choice would send no message and leave startup
        // waiting.
        selectEnvDialog.setCancelable(false);
        selectEnvDialog.getWindow().setWindowAnimations(R.style.dialogAnimLeftAndRight);    //设置弹出动画
        selectEnvDialog.show();
        
        // Gravity and size are set on the dialog's window after show(), so the list wraps its
        // content and is centred vertically.
        Window dialogWindow = selectEnvDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);   //设置弹出位置为垂直居中
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }
    /**
     * 开始主页
     */
    public void startHomeActivity() {
        
        startHomeActivity("com.mivaro.mobile.ebuy.tabChanedHome");
        // finish() takes this startup screen off the back stack, so Back from home does not return
        // to it.
        finish();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a statistics report each time this activity is destroyed, including the finish
        // after navigation.
        StatisticsProcessor.sendInfo(this, 1);
    }
}
