/*
 * Describes a JSON request that sends no parameters. The listener goes to JSONRequest, getPrefix
 * reads httpPrefix from the config singleton, and getAction names getHotCities.json. getPostParams
 * returns null instead of a list, so the request carries no body values.
 */
package com.mivaro.mobile.life.request.cityswitch;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class CitySwitchRequest extends JSONRequest implements IStrutsAction {

    public CitySwitchRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "getHotCities.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        return null;
    }
}
