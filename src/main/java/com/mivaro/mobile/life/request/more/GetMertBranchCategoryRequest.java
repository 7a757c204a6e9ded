/*
 * Builds the POST body for the store/searchMertBranchCategoryList.json action from a single city
 * id. setParams stores the id, and getPostParams writes it as "cityId=<value>", encrypts those
 * bytes with PBECoder and sends the hex text as the one "data" pair.
 */
package com.mivaro.mobile.life.request.more;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 获取添加门店商户分类网络请求
 *
 */
public class GetMertBranchCategoryRequest extends JSONRequest implements IStrutsAction {

    private String cityId;

    private final String paramsChargeString = "&";
    private final String paramsEqualsString = "=";

    public GetMertBranchCategoryRequest(IHttpListener listener) {
        super(listener);
    }

    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/searchMertBranchCategoryList.json";
    }

    /**
     * Must run before getPostParams; until then cityId is null and the body carries the text
     * "cityId=null".
     */
    public void setParams(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        StringBuffer sb = new StringBuffer();
        // The id is appended without URL encoding and without a trailing separator, since it is
        // the only pair.
        sb.append("cityId").append(paramsEqualsString).append(cityId);
        String dataStr = sb.toString();
        try {
            byte[] input = dataStr.getBytes();
            byte[] data = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
            String hex = FunctionUtils.byte2hex(data);
            nvps.add(new SuningNameValuePair("data", hex));
        } catch (Exception e) {
            // On failure only the message is logged, and an empty list is returned.
            LogX.e(this, e.getMessage());
        }
        return nvps;
    }
}
