/*
 * Sends a logoff request to the HTTPS logon host. The body carries only the fixed store id, with
 * no user field.
 */
package com.mivaro.mobile.life.request.logon;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class LogoffRequest extends JSONRequest implements IStrutsAction {

    public LogoffRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpsLogonUrl;
    }

    @Override
    public String getAction() {
        return "SNiPhoneAppLogoff";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        // storeId "10052" is the same constant the logon, register and balance requests send.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("storeId", "10052"));
        return nvps;
    }
}
