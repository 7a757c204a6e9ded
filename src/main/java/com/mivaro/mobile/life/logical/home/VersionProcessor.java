/*
 * Checks for a newer app version and passes the result to a Handler. sendRequest posts a
 * VersionRequest whose parsed reply returns through onParseOver. The server code 12010 is rerouted
 * into onParseError, so both that code and real parse failures reach the UI as
 * MSG_GET_VERSION_JSON_ERROR. On success a Bundle holding the update description text and the
 * download path is sent as Message.obj.
 */
package com.mivaro.mobile.life.logical.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.home.VersionRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 更新版本信息处理类
 */
public class VersionProcessor implements IJSONParseOverListener {

    private Handler mHandler;

    public static final String FLAG_FROM_SELF_APP = "self";
    public static final String FLAG_FROM_EPA_APP = "epa";
    public static final String FLAG_FROM_LOTTERY_APP = "lottery";
    public static final String FLAG_FROM_SNYG_APP = "snyg";


    public VersionProcessor(Handler handler, String from) {
        this.mHandler = handler;
    }


    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        // A missing errorCode defaults to "" through getStringInJson, so only the exact string
        // "12010" takes this branch.
        if ("12010".equals(FunctionUtils.getStringInJson(jsonParcel, "errorCode", ""))) {
            onParseError(12010, FunctionUtils.getStringInJson(jsonParcel, "errorMessage", ""));
            return;
        }
        Message msg = new Message();
        Bundle b = new Bundle();

        b.putString("updescText", jsonParcel.get("updescText").getString());
        b.putString("apkDownloadPath", jsonParcel.get("apkDownloadPath").getString());

        msg.obj = b;
        msg.what = SuningLifeHandleMessage.MSG_GET_SELF_VERSION_SUCCESS;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onParseError(int errorCode, String why) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_GET_VERSION_JSON_ERROR;
        // For 12010 the server's errorMessage, passed in as why, is replaced by a fixed text, and
        // any other code forwards why unchanged.
        if (errorCode == 12010) {
            msg.obj = "已是最新版本！";
        } else {
            msg.obj = why;
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        VersionRequest request = new VersionRequest(new DefaultJSONListener(this));
        // Callers must pass at least two params, and both go to the request in the order given.
        request.setParams(params[0], params[1]);
        request.httpPost();
    }

}
