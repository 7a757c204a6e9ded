/*
 * Queries a user's balance status over HTTP POST and reports the result to a UI Handler as a
 * message. The constructor wraps this object in a DefaultJSONListener, so each request built in
 * sendRequest(String) returns its parsed reply through onParseOver or onParseError. A success
 * message carries the returned eppStatus string in Message.obj, while failure messages carry
 * nothing.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.groupbuy.YFBBalanceQueryRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * @ClassName: YFBBalanceQueryProcessor
 * @Description: 易付宝查询
 */

public class YFBBalanceQueryProcessor implements IJSONParseOverListener {

    private Handler mHandler;
    private HttpListenerAdapter mListener;
    private Context mContext;


    public YFBBalanceQueryProcessor(Handler mHandler, Context context) {
        mListener = new DefaultJSONListener(this);
        this.mHandler = mHandler;
        this.mContext = context;
    }

    @Override
    public void sendRequest(String... params) {

    }

    /**
     * @Title: sendRequest
     * @Description: 按用户查询易付宝状态
     */
    public void sendRequest(String globleUserId) {
        // A new request object is built for each call, but all of them share the one listener
        // created in the constructor.
        YFBBalanceQueryRequest mYFBBalanceQueryRequest = new YFBBalanceQueryRequest(mListener);
        mYFBBalanceQueryRequest.setParams(globleUserId);
        mYFBBalanceQueryRequest.httpPost();

    }


    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        // An empty errorCode string marks success, and the value is also kept in the errorCode
        // field.
        errorCode = jsonParcel.get("errorCode").getString();
        String eppStatus = jsonParcel.get("eppStatus").getString();
        Message msg = new Message();
        if ("".equals(errorCode)) {
            msg.obj = eppStatus;
            msg.what = SuningLifeHandleMessage.GROUP_QUERY_BALANCE_SUCCESS;
            mHandler.sendMessage(msg);
        } else {
            msg.what = SuningLifeHandleMessage.GROUP_QUERY_BALANCE_FAILURE;
            mHandler.sendMessage(msg);
        }
    }

    private String errorCode;

    /**
     * A parse error sends an empty message with the same failure id as a server-reported error, so
     * the handler cannot tell the two apart.
     */
    public void onParseError(int errorCode, String why) {
        mHandler.sendEmptyMessage(SuningLifeHandleMessage.GROUP_QUERY_BALANCE_FAILURE);
    }
}
