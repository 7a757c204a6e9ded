/*
 * Logs the current user out and reports the result to a Handler. sendRequest posts a LogoffRequest
 * with no parameters, and the reply comes back through the DefaultJSONListener built in the
 * constructor. When the server returns an empty errorCode, the user fields on the application
 * singleton are cleared and the login status is set to false before the success message is sent. A
 * handler reacting to that message therefore already sees the logged-out state.
 */
package com.mivaro.mobile.life.logical.logon;

import android.os.Handler;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.logon.LogoffRequest;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * Name of current class LogoffProcessor <br>
 * 用户注销处理类
 */

public class LogoffProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    private HttpListenerAdapter mListener;


    public LogoffProcessor(Handler handler) {
        this.mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {

        String errorCode = jsonParcel.get("errorCode").getString();
        if ("".equals(errorCode)) {
            SuningLifeApplication.getInstance().globleUserId = null;
            SuningLifeApplication.getInstance().globalUserNickName = null;
            SuningLifeApplication.getInstance().globleLogonId = null;
            SuningLifeApplication.getInstance().globalUserImageUrl = null;

            SuningLifeApplication.getInstance().setLoginStatus(false);

            // The static target held in LogonActivity is cleared as well, alongside the user
            // fields.
            LogonActivity.mGoActivity = null;
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_LOG_OFF_SUCCESS);
        } else {
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_LOG_OFF_FAIL);
        }
        LogX.e(this, "onParseOver");

    }

    @Override
    public void onParseError(int errorCode, String why) {
        // A parse error uses a third message id, MSG_LOG_OFF_ERROR, kept separate from a
        // server-reported failure.
        mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_LOG_OFF_ERROR);
        LogX.e(this, "errorCode:" + errorCode);
    }

    @Override
    public void sendRequest(String... params) {
        LogoffRequest request = new LogoffRequest(mListener);
        request.httpPost();
    }

}
