/*
 * Sends a registration check and maps the reply to Handler messages. The reply returns through the
 * DefaultJSONListener built in the constructor. An empty errorCode yields MSG_REGISTER_SUCCESS,
 * and a non-empty one yields MSG_REGISTER_FAILER with the server's errorMessage. A null errorCode
 * or any parse error sends the same failure id with an empty string.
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
 * 注册效验
 */
public final class RegisterCheckProcessor implements IJSONParseOverListener {
    private HttpListenerAdapter mListener;
    private Handler mHandler;

    public RegisterCheckProcessor(Handler handler) {
        mHandler = handler;
        mListener = new DefaultJSONListener(this);
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String errorCode = jsonParcel.get("errorCode").getString();
        // A null errorCode is handled in its own branch so that equals is never called on null.
        if (errorCode != null) {
            if (errorCode.equals("")) {
                mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_REGISTER_SUCCESS);
            } else {
                String errorMessage = jsonParcel.get("errorMessage").getString();
                Message msg = new Message();
                msg.what = SuningLifeHandleMessage.MSG_REGISTER_FAILER;
                msg.obj = errorMessage;
                mHandler.sendMessage(msg);
            }
        } else {
            Message msg = new Message();
            msg.what = SuningLifeHandleMessage.MSG_REGISTER_FAILER;
            msg.obj = "";
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onParseError(int errorCode, String why) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_REGISTER_FAILER;
        msg.obj = "";
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        RegisterRequest request = new RegisterRequest(mListener);
        // params[1] becomes a boolean that is true only for exactly "Y". The request uses the same
        // RegisterRequest class as the full registration, but with the two-argument setParams.
        request.setParams(params[0], params[1].equals("Y"));
        request.httpPost();
    }
}
