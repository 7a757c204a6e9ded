/*
 * Sends a refund request built from seven string parameters and reports the outcome to a Handler.
 * A parsed reply with errorCode "0" becomes an empty success message. Any other code is logged
 * with errorMsg and sent as a failure message whose obj is the code read as an int. A parse error
 * sends the same failure message, carrying the parser's error type.
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.mylife.OrderRefundRequest;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class OrderRefundProcessor implements IJSONParseOverListener {

    private Handler mHandler;

    public OrderRefundProcessor(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onParseOver(final Map<String, JSONDataHolder> jsonParcel) {
        if (jsonParcel.get("errorCode").getString().equals("0")) {
            mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_MYLIFE_ORDER_REFUND_SUC);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = SuningLifeHandleMessage.MSG_MYLIFE_ORDER_REFUND_FAIL;
            // Because getInt is used on errorCode, obj is an Integer here, unlike the String code
            // the detail and unpaid-count processors send.
            msg.obj = jsonParcel.get("errorCode").getInt();
            LogX.e(this, jsonParcel.get("errorCode").getString() + ":"
                    + jsonParcel.get("errorMsg").getString());
            mHandler.sendMessage(msg);
        }
    }


    @Override
    public void onParseError(final int errorType, final String why) {
        LogX.e(this, errorType + ":" + why);
        Message msg = mHandler.obtainMessage();
        msg.what = SuningLifeHandleMessage.MSG_MYLIFE_ORDER_REFUND_FAIL;
        msg.obj = errorType;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(final String... params) {
        OrderRefundRequest request = new OrderRefundRequest(new DefaultJSONListener(this));
        // params must hold at least seven entries, passed positionally; a shorter array throws
        // before httpPost.
        request.setParams(params[0], params[1], params[2], params[3], params[4], params[5], params[6]);
        request.httpPost();
    }

}
