/*
 * Submits a group-buy order and reports the result to a handler. Callers store eight order fields
 * with setParams, then call getRequest, which posts them through the listener built in the
 * constructor. onParseOver treats an order as placed only when both the top-level errorCode and
 * data.ifSuccess are "0", and then passes orderId and orderPrice in a Bundle. Parse errors post a
 * separate ERROR code.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.groupbuy.GroupOrderFormRequest;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class OrderFormProcessor implements IJSONParseOverListener {

    private HttpListenerAdapter mListener;
    private Handler mHandler;


    public OrderFormProcessor(Handler mHandler) {
        mListener = new DefaultJSONListener(this);
        this.mHandler = mHandler;
    }

    private String mGroupBuyType;
    private String mProId;
    private String mSaleCount;//购买产品数目
    private String mUserId;
    private String mUserName;
    private String mOutCard;
    private String mInnerCard;
    private String mPhoneNumber;

    public void setParams(String groupBuyType, String snProId, String saleCount,
            String userId, String userName, String outCard, String innerCard,
            String telephoneNum) {

        this.mGroupBuyType = groupBuyType;
        this.mProId = snProId;
        this.mSaleCount = saleCount;
        this.mUserId = userId;
        this.mUserName = userName;
        this.mOutCard = outCard;
        this.mInnerCard = innerCard;
        this.mPhoneNumber = telephoneNum;

    }

    public void getRequest() {
        GroupOrderFormRequest orderFormRequest = new GroupOrderFormRequest(mListener);
        // The request takes the stored fields in a different order from setParams: name and phone
        // come before userId, and the inner card before the outer card.
        orderFormRequest.setParams(mGroupBuyType,mProId,mUserName,mPhoneNumber,
                mUserId,mSaleCount,mInnerCard,mOutCard);
        orderFormRequest.httpPost();
    }


    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String errorCode = jsonParcel.get("errorCode").getString();
        Message msg = mHandler.obtainMessage();
        // Success needs two checks. errorCode "0" only means the call went through, and
        // data.ifSuccess must also be "0" for the order to count as placed.
        if (errorCode.equals("0")) {
            JSONDataHolder jsonHolder = jsonParcel.get("data");
            Map<String, JSONDataHolder> jsonDataHolderMap = jsonHolder.getJsonObjectMap();
            JSONDataHolder jsonDataHolder = jsonDataHolderMap.get("ifSuccess");
            String isSuccess = jsonDataHolder.getString();
            if ("0".equals(isSuccess)) {
                //success
                JSONDataHolder orderIdHolder = jsonDataHolderMap.get("orderId");
                JSONDataHolder orderPriceHolder = jsonDataHolderMap.get("orderPrice");
                Bundle args = new Bundle();
                args.putString("orderId", orderIdHolder.getString());
                args.putString("orderPrice", orderPriceHolder.getString());
                // Both values are sent as strings under the keys "orderId" and "orderPrice".
                msg.obj = args;
                msg.what = SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_SUCCESS;
            } else {
                // When ifSuccess is not "0", the FAIL message carries no obj, which is different
                // from the server-error branch below.
                msg.what = SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_FAIL;
            }
        } else {
            String tips = jsonParcel.get("errorMsg").getString();
            LogX.e(this, errorCode + ":" + tips);
            // The error code, not errorMsg, is passed as obj; errorMsg is only written to the log.
            msg.obj = errorCode;
            msg.what = SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_FAIL;
        }

        mHandler.sendMessage(msg);
    }

    @Override
    public void onParseError(int errorID, String exception) {
        // Parse errors send an empty message with the ERROR code, so they carry neither the error
        // id nor the exception text.
        mHandler.sendEmptyMessage(SuningLifeHandleMessage.GROUP_ORDER_SUBMIT_ERROR);
    }

    @Override
    public void sendRequest(String... params) {

    }

}
