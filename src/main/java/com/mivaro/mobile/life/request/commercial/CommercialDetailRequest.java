/*
 * Requests a store's detail. setParams stores the branch id and picture page size. getPostParams
 * joins them into a query-style string, passes its bytes through PBECoder.encrypt with a fixed
 * password and salt, converts the result with FunctionUtils.byte2hex, and sends it as the single
 * pair named data.
 */
package com.mivaro.mobile.life.request.commercial;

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

public class CommercialDetailRequest extends JSONRequest implements IStrutsAction {
	private String mbranchId;
	private String mPicPageSize;
	byte[] data = null;
	byte[] input = null;

    public CommercialDetailRequest(IHttpListener listener) {
        super(listener);
    }
    
	public void setParams(String branchId, String picPageSize) {
		this.mbranchId = branchId;
		this.mPicPageSize = picPageSize;
	}
    @Override
    public String getPrefix() {
        return SuningLifeConfig.getInstance().httpPrefix;
    }

    @Override
    public String getAction() {
        return "store/getStoreDetail.json";
    }

    @Override
    public List<NameValuePair> getPostParams() {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer stringBuffer = new StringBuffer();
		// For branchId 12 and picPageSize 5 the string is branchId=12&picPageSize=5; a field never
		// set appends the text null.
		stringBuffer.append("branchId").append("=").append(mbranchId).append("&");
		stringBuffer.append("picPageSize").append("=").append(mPicPageSize);
		String dataStr = stringBuffer.toString();
		try {
			byte[] input = dataStr.getBytes();
			String pwd = "SN_MO_LF";
			byte[] salt = "SN_MO_LF".getBytes();
			byte[] data = PBECoder.encrypt(input, pwd, salt);
			String datastr  = FunctionUtils.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", datastr));
		} catch (Exception e) {
			LogX.e(this, e.getMessage());
		}

        return nvps;
    }
}
