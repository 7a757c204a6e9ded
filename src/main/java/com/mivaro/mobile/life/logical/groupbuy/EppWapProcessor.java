/*
 * Requests a payment link for an order and turns the JSON reply into a handler message. Callers
 * store order, user and account with setParams, then call getRequest; the reply comes back through
 * onParseOver or onParseError, and both post to the handler given at construction.
 */
package com.mivaro.mobile.life.logical.groupbuy;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.groupbuy.EppWapRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class EppWapProcessor implements IJSONParseOverListener {

    private HttpListenerAdapter mListener;
    private Handler mHandler;


    public EppWapProcessor(Handler mHandler) {
        // The listener wraps this object, so replies to requests built in getRequest arrive back
        // in onParseOver or onParseError.
        mListener = new DefaultJSONListener(this);
        this.mHandler = mHandler;
    }

    private String mOrderNo;
    private String mUserId;
    private String mAccountNo;

    public void setParams(String orderNo, String userId, String accountNo,
            String payAmt) {

        this.mOrderNo = orderNo;
        this.mUserId = userId;
        this.mAccountNo = accountNo;

    }

    @Override
    public void sendRequest(String... params) {

    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        String isSuccess = jsonParcel.get("errorCode").getString();
        Message msg = new Message();
        // Only the exact string "0" counts as success; any other code goes to the failure branch,
        // which passes the server's errorMsg text as obj.
        if (null != isSuccess && "0".equals(isSuccess)) {
            String punchoutForm = jsonParcel.get("url").getString();
            Log.d("punchoutForm-----------", "" + punchoutForm);

            msg.obj = punchoutForm;
            msg.what = SuningLifeHandleMessage.GET_GROUP_YFB_PAY_SUCCESS;
            mHandler.sendMessage(msg);

        } else {
            msg.obj = jsonParcel.get("errorMsg").getString();
            msg.what = SuningLifeHandleMessage.GET_GROUP_YFB_PAY_FAIL;
            mHandler.sendMessage(msg);

        }
    }

    @Override
    public void onParseError(int errorID, String exception) {
        // Parse errors reuse the failure code, so receivers get the exception text in obj just as
        // they would a server message.
        mHandler.sendMessage(mHandler.obtainMessage(SuningLifeHandleMessage.GET_GROUP_YFB_PAY_FAIL, exception));
    }

    public void getRequest() {
        // Depends on setParams having run first, or the three fields are posted as null.
        EppWapRequest eppPayRequest = new EppWapRequest(mListener);
        eppPayRequest.setParams(mOrderNo,mUserId,mAccountNo);
        eppPayRequest.httpPost();
    }
}
