/*
 * Submits a new user registration and reports the result to a Handler. sendRequest passes five
 * params in order to a RegisterRequest, and the reply comes back through the DefaultJSONListener
 * created in the constructor. Success is judged by isSuccess being exactly "1", not by errorCode.
 * Any other value sends MSG_NEW_REGISTER_FAIL with the server's errorMessage.
 */
package com.mivaro.mobile.life.logical.logon;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.logon.RegisterRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 用户注册处理类
 */
public class RegisterProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    private HttpListenerAdapter mListener;

    public RegisterProcessor(Handler handler) {
        mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String isSuccess = jsonParcel.get("isSuccess").getString();

        if ("1".equals(isSuccess)) {
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_NEW_REGISTER_SUCCESS);
        } else {
            Message msg = new Message();
            msg.what = SuningLifeHandleMessage.MSG_NEW_REGISTER_FAIL;
            msg.obj = jsonParcel.get("errorMessage").getString();
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onParseError(int errorCode, String why) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_NEW_REGISTER_ERROR;
        msg.obj = "网络连接失败，请检查您的网络！";
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        RegisterRequest request = new RegisterRequest(mListener);
        // Callers must supply at least five params, and they are passed to the request in the
        // order given.
        request.setParams(params[0], params[1], params[2], params[3], params[4]);
        request.httpPost();
    }
}
