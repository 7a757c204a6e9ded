/*
 * Builds the POST body for the couponSearch/getCouponDetail.json action from one coupon id.
 * getPostParams writes "couponId=<id>" and PBE-encrypts those bytes. It then sends the hex form as
 * the single "data" pair.
 */
package com.mivaro.mobile.life.request.mylife;

import com.mivaro.mobile.life.config.SuningLifeConfig;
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
 * Description: 我的优惠券详情
 */
public class CouponDetailRequest extends JSONRequest implements IStrutsAction {


	private static final String PARAMSEQUALSSTRING = "=";
	private String mCouponId;

	public CouponDetailRequest(IHttpListener listener) {
		super(listener);
	}

	public void setParams(String couponId) {
		this.mCouponId = couponId;
	}

	@Override
	public String getPrefix() {
	    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "couponSearch/getCouponDetail.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();

		try {
			// The id is appended as is, with no URL encoding; a null id becomes the text "null".
			sb.append("couponId").append(PARAMSEQUALSSTRING).append(mCouponId);;
		} catch (Exception e) {
			e.printStackTrace();
		}

		String inputStr = sb.toString();
		// Writes the unencrypted request to the debug log under the tag "search", as prefix +
		// action + "?" + "couponId=<id>".
		LogX.d("search", getPrefix() + getAction() + "?" + inputStr);
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// Encryption failures are logged, and an empty list is returned.
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}

}
