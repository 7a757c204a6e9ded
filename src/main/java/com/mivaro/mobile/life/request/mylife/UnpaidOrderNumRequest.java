package com.mivaro.mobile.life.request.mylife;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.UrlParamBuilder;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Request for the user's count of unpaid orders. setParams must be called first, because the user
 * id is encrypted on every build.
 */
public class UnpaidOrderNumRequest extends JSONRequest implements IStrutsAction {
	private String userId;

	public UnpaidOrderNumRequest(IHttpListener listener) {
		super(listener);
	}

	public void setParams(String userId) {
		this.userId = userId;
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return ACTION_MYLIFE_UNPAID_NUM;
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The user id is AES-encrypted on its own, then the parameter string is PBE-encrypted
		// and sent as hex in "data", as the other order requests do.
		String aesUserId;
		try {
			aesUserId = AesUtil.encrypt(userId, "YOUR_AES_KEY_16B");
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		byte[] input = new UrlParamBuilder().put("userId", aesUserId).build().getBytes();
		byte[] bs;
		try {
			bs = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		nvps.add(new SuningNameValuePair("data", PBECoder.byte2hex(bs)));
		return nvps;
	}
}
