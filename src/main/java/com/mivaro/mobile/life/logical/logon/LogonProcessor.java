/*
 * Logs a user in and, on success, fills the application singleton with the account details the
 * server returns. sendRequest must run first, because it stores the account, password and remember
 * flag that onParseOver reads when the reply arrives. A reply counts as failed when errorCode is
 * non-empty or userId is empty or "-1002", and the server's errorMessage is then sent with
 * MSG_LOGIN_FAIL. On success the remember-me preferences are written, the user fields are set, the
 * login status is turned on and MSG_LOGIN_SUCCESS is sent.
 */
package com.mivaro.mobile.life.logical.logon;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.logon.LogonRequest;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 用户登录处理类
 */
public final class LogonProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    private HttpListenerAdapter mListener;
    private String mAccount;
    private String mPassword;
    /**
     * Holds params[2] from sendRequest, and only "Y" counts as checked.
     */
    private String isChecked;

    public LogonProcessor(Handler handler) {
        mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String errorCode = jsonParcel.get("errorCode").getString();
        String userId = jsonParcel.get("userId").getString();

        if (!errorCode.equals("") || userId.equals("") || userId.equals("-1002")) {
            Message msg = new Message();
            msg.obj = jsonParcel.get("errorMessage").getString();
            msg.what = SuningLifeHandleMessage.MSG_LOGIN_FAIL;
            mHandler.sendMessage(msg);
        } else {
            saveAccountEncrypt();
            SuningLifeApplication.getInstance().globleUserId = userId;
            // Optional keys fall back to defaults: logonId to "", nickName to a fixed member
            // label, and userImageURL to null.
            SuningLifeApplication.getInstance().globleLogonId = jsonParcel.containsKey("logonId") ? jsonParcel.get("logonId").getString() : "";
            SuningLifeApplication.getInstance().globalUserNickName = jsonParcel.containsKey("nickName") ? jsonParcel.get("nickName").getString() : "易购会员";
            SuningLifeApplication.getInstance().globalUserImageUrl = jsonParcel.containsKey("userImageURL") ? jsonParcel.get("userImageURL").getString() : null;
            // The keys custNum, eppStatus, isBindMobile, phoneNo, internalNum, memberCardNo and
            // accountNo are read without a containsKey check, so the reply is expected to carry
            // all of them.
            SuningLifeApplication.getInstance().globalCustNum = jsonParcel.get("custNum").getString();
            // 只接受 "0" 或 "1"，其余一律视为 "0"
            if (!TextUtils.isEmpty(jsonParcel.get("eppStatus").getString().trim())
                    && (jsonParcel.get("eppStatus").getString().trim().equals("0") || jsonParcel.get("eppStatus").getString().trim().equals("1"))) {
                // For example, " 1 " trims to "1" and is kept, while "2" or a blank value becomes
                // "0".
                SuningLifeApplication.getInstance().eppStatus = jsonParcel.get("eppStatus").getString().trim();
            } else {
                SuningLifeApplication.getInstance().eppStatus = "0";
            }
            SuningLifeApplication.getInstance().isBindMobile = jsonParcel.get("isBindMobile").getString().trim();
            // logonId is assigned a second time here, now trimmed, which overwrites the untrimmed
            // value set above.
            SuningLifeApplication.getInstance().globleLogonId = jsonParcel.containsKey("logonId") ? jsonParcel.get("logonId").getString().trim() : "";
            SuningLifeApplication.getInstance().globalUserPhone = jsonParcel.get("phoneNo").getString().trim();
            SuningLifeApplication.getInstance().internalNum = jsonParcel.get("internalNum").getString().trim();
            SuningLifeApplication.getInstance().memberCardNo = jsonParcel.get("memberCardNo").getString().trim();
            SuningLifeApplication.getInstance().accountNo = jsonParcel.get("accountNo").getString().trim();
            SuningLifeApplication.getInstance().setLoginStatus(true);
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_LOGIN_SUCCESS);
        }
    }

    private void saveAccountEncrypt() {
        // With "Y" the account and the password, passed through AesUtil.encryptStored, are stored
        // and both flags are turned on. Any other value clears the stored account and password and
        // turns both flags off.
        if (isChecked.equals("Y")) {
            SuningLifeApplication.getInstance().putPreferencesVal("isRemember", true);
            SuningLifeApplication.getInstance().putPreferencesVal("logonAccount", mAccount.trim());
            try {
                SuningLifeApplication.getInstance().putPreferencesVal("logonPwd", AesUtil.encryptStored(mPassword));
            } catch (Exception e) {
                e.printStackTrace();
            }
            SuningLifeApplication.getInstance().putPreferencesVal("isAutoLogon", true);
        } else {
            SuningLifeApplication.getInstance().putPreferencesVal("isRemember", false);
            SuningLifeApplication.getInstance().putPreferencesVal("logonAccount", "");
            SuningLifeApplication.getInstance().putPreferencesVal("logonPwd", "");
            SuningLifeApplication.getInstance().putPreferencesVal("isAutoLogon", false);
        }
    }

    @Override
    public void onParseError(int errorCode, String why) {
        // Resets the application's isAutoLogining flag, then reports a fixed network-error text
        // instead of why.
        SuningLifeApplication.getInstance().isAutoLogining = false;
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_LOGIN_ERROR;
        msg.obj = "网络异常，请检查您的网络！";
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        mAccount = params[0];
        mPassword = params[1];
        isChecked = params[2];

        LogonRequest request = new LogonRequest(mListener);
        // Only the account and password go to the request, and the remember flag stays local to
        // this processor.
        request.setParams(params[0], params[1]);
        request.httpPost();
    }

}
