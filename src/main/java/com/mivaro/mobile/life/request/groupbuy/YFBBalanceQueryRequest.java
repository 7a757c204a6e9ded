/*
 * Requests an account balance query from the HTTPS logon host. The caller passes the user id
 * through setParams, and getPostParams sends it unencrypted alongside a fixed store id. The
 * request goes to httpsLogonUrl with the action "SNiPhoneAppBalanceViewNew".
 */
package com.mivaro.mobile.life.request.groupbuy;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class YFBBalanceQueryRequest extends JSONRequest implements
        IStrutsAction {
    private String mUserId;
    public void setParams(String userId) {
        mUserId = userId;
    }

    public YFBBalanceQueryRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getAction() {
        return "SNiPhoneAppBalanceViewNew";
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpsLogonUrl;
    }

    @Override
    public List<NameValuePair> getPostParams() {
        // Unlike the group-buy requests, this body is a plain list of pairs: the user id as given
        // (null if setParams was never called) and storeId "10052".
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        NameValuePair nvp = new BasicNameValuePair("userId",
                mUserId);
        nameValuePairs.add(nvp);
        nvp = new BasicNameValuePair("storeId",
                "10052");
        nameValuePairs.add(nvp);    
        return nameValuePairs;
    }
}
