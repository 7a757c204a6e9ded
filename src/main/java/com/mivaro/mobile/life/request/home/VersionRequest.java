/*
 * Asks the update server whether a newer app version exists. The package name and version code set
 * through setParams are posted as two plain parameters to the checkupdate action under
 * updateUrlPrefix.
 */
package com.mivaro.mobile.life.request.home;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class VersionRequest extends JSONRequest implements IStrutsAction {

    /**
     * Both fields start as empty strings, so calling getPostParams before setParams posts empty
     * values rather than nulls.
     */
    private String versionCode = "";
    private String packageName = "";

    public void setParams(String packageName, String versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public VersionRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getPrefix() {
        // Uses the separate update host prefix, not the main HTTP or logon prefix.
        return SuningLifeConfig.getInstance().updateUrlPrefix;
    }

    @Override
    public String getAction() {
        return "checkupdate.php";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new SuningNameValuePair("packageName", packageName));
        nvps.add(new SuningNameValuePair("versionCode", versionCode));
        return nvps;
    }

}
