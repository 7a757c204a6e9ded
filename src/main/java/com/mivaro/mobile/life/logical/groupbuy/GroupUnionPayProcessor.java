/*
 * Requests the payment form for a group-buy order and reports it to a handler. Callers store the
 * order, user, member and price with setParams, then call getRequest; on success onParseOver reads
 * data.submitform and posts it. Every failure posts the same FAIL code, and only the obj text
 * differs.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.groupbuy.GroupUnionPayRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class GroupUnionPayProcessor implements IJSONParseOverListener {

    private HttpListenerAdapter mListener;
    private Handler mHandler;


    public GroupUnionPayProcessor(Handler mHandler) {
        // The listener wraps this object, so replies to the request built in getRequest arrive
        // back in onParseOver or onParseError here.
        mListener = new DefaultJSONListener(this);
        this.mHandler = mHandler;
    }

    private String mOrderId;
    private String mUserId;
    private String mMemberId;
    private String mOederPrice;

    public void setParams(String orderId, String userId, String accountNo,
            String payAmt) {

        this.mOrderId = orderId;
        this.mUserId = userId;
        // The accountNo argument is stored as mMemberId and sent in that position.
        this.mMemberId = accountNo;
        this.mOederPrice = payAmt;

    }

    @Override
    public void sendRequest(String... params) {

    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String isSuccess = jsonParcel.get("errorCode").getString();
        if (null != isSuccess && "0".equals(isSuccess)) {

            // A success reply must contain a data object holding a submitform string; that string
            // is posted as obj.
            JSONDataHolder jsonHolder = jsonParcel.get("data");
            Map<String, JSONDataHolder> jsonDataHolderMap = jsonHolder.getJsonObjectMap();
            JSONDataHolder jsonDataHolder = jsonDataHolderMap.get("submitform");
            String punchoutForm = jsonDataHolder.getString();
            Message msg = new Message();
            msg.obj = punchoutForm;
            msg.what = SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_SUCCESS;
            mHandler.sendMessage(msg);

        } else {
            String errorCode = jsonParcel.get("errorCode").getString();
            Message msg = new Message();
            // Two codes get fixed messages: "30001" and "OrderStateSucess", matched exactly as
            // spelled. Any other code shows the server's errorMsg instead.
            if ("30001".equals(errorCode)) {// 库存不足

                msg.what = SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_FAIL;
                msg.obj = "商品库存不足！";

            } else if ("OrderStateSucess".equals(errorCode)) {
                // 支付成功，再次点击支付
                msg.what = SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_FAIL;
                msg.obj = "订单已支付成功，重复支付";

            } else {

                msg.what = SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_FAIL;
                msg.obj = jsonParcel.get("errorMsg").getString();
            }

            mHandler.sendMessage(msg);

        }
    }

    @Override
    public void onParseError(int errorID, String exception) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_UNION_PAY_GET_INFO_FAIL;
        // Parse errors also use the FAIL code, with the exception text as obj, so receivers
        // display it like any other failure message.
        msg.obj = exception;
        mHandler.sendMessage(msg);
    }

    public void getRequest() {
        GroupUnionPayRequest unionPayRequest = new GroupUnionPayRequest(mListener);
        // The four fields are sent in the order they were stored; setParams must be called first,
        // or they are posted as null.
        unionPayRequest.setParams(mOrderId,mUserId,mMemberId,mOederPrice);
        unionPayRequest.httpPost();
    }
}
