/*
 * Requests a store's service items for a given service type id. setParams stores the branch id and
 * type id, and getPostParams joins them as key=value text. It encrypts the bytes via PBECoder with
 * a fixed password and the salt field, and sends the FunctionUtils.byte2hex result as the single
 * data pair.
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

public class CommercialServiceInfoRequest extends JSONRequest implements IStrutsAction {
	private String mBranchId;
	private String mServiceTypeId;

	byte[] data = null;
	byte[] input = null;
	byte[] salt = "SN_MO_LF".getBytes();
	public CommercialServiceInfoRequest(IHttpListener listener) {
		super(listener);
	}

	public void setParams(String BranchId, String ServiceTypeId) {
		this.mBranchId = BranchId;
		this.mServiceTypeId = ServiceTypeId;
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "store/serviceInfo.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer stringBuffer = new StringBuffer();
		// Branch 3 and type 9 give branchId=3&serviceTypeId=9; an id never set appears as the text
		// null.
		stringBuffer.append("branchId").append("=").append(mBranchId)
				.append("&");
		stringBuffer.append("serviceTypeId").append("=")
				.append(mServiceTypeId);
		String dataStr = stringBuffer.toString();
		try {
			byte[] input = dataStr.getBytes();
			String pwd = "SN_MO_LF";
			byte[] data = PBECoder.encrypt(input, pwd, salt);
			String datastr = FunctionUtils.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", datastr));
		} catch (Exception e) {
			LogX.e(this, e.getMessage());
		}
		return nvps;

	}
}
