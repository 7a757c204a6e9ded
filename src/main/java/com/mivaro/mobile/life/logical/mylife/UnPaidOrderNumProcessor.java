/*
 * Requests the number of unpaid orders and posts the result to a Handler. On errorCode "0", the
 * unpaidNum value is sent as a String in a success message. Otherwise the code is logged with
 * errorMsg and sent as a String in a failure message. A parse error sends the failure message with
 * the error type boxed as an Integer.
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.mylife.UnpaidOrderNumRequest;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class UnPaidOrderNumProcessor implements IJSONParseOverListener {

    private Handler mHandler;

    /**
     * 构造未支付订单个数获取处理对象
     *
     * @param handler
     */
    public UnPaidOrderNumProcessor(final Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onParseOver(final Map<String, JSONDataHolder> jsonParcel) {
        String errCode = jsonParcel.get("errorCode").getString();
        Message msg = mHandler.obtainMessage();
        if ("0".equals(errCode)) {
            String num = jsonParcel.get("unpaidNum").getString();
            msg.what = SuningLifeHandleMessage.MSG_MYLIFE_UNPAID_ORDER_NUM_SUC;
            msg.obj = num;
        } else {
            msg.what = SuningLifeHandleMessage.MSG_MYLIFE_UNPAID_ORDER_NUM_FAIL;
            msg.obj = errCode;
            LogX.e(this, errCode + ":" + jsonParcel.get("errorMsg").getString());
        }
        mHandler.sendMessage(msg);
    }


    @Override
    public void onParseError(final int errorType, final String why) {
        LogX.e(this, errorType + ":" + why);
        // The two-argument obtainMessage sets what and obj in one call, the same two fields
        // onParseOver sets by hand.
        mHandler.sendMessage(mHandler.obtainMessage(SuningLifeHandleMessage.MSG_MYLIFE_UNPAID_ORDER_NUM_FAIL,Integer.valueOf(errorType)));
    }

    @Override
    public void sendRequest(final String... params) {
        UnpaidOrderNumRequest request = new UnpaidOrderNumRequest(new DefaultJSONListener(this));
        // Only params[0] is used. An empty array throws ArrayIndexOutOfBoundsException here, after
        // the request object is built but before any post.
        request.setParams(params[0]);
        request.httpPost();
    }

}
