/*
 * Builds the POST body for the groupbuy/couponDetail.json action from a user id, a coupon id and a
 * source type. getPostParams AES-encrypts the user id and appends the other two values as plain
 * pairs. It then PBE-encrypts the query and sends its hex form as the single "data" pair.
 */
package com.mivaro.mobile.life.request.mylife;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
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
 * Description: 优惠券（完整）详情
 */
public class GroupbuyCouponDetailRequest extends JSONRequest implements IStrutsAction {

	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	private String mUserId;
	private String mSourceType;
	private String mCouponId;
	

	public GroupbuyCouponDetailRequest(IHttpListener listener) {
		super(listener);
	}
	

	/**
	 * Takes userId, couponId, sourceType in that order, which is also the order in which the pairs
	 * are written.
	 */
	public void setParams(String userId, String couponId, String sourceType) {
		this.mUserId = userId;
		this.mCouponId = couponId;
		this.mSourceType = sourceType;
	}

	
	@Override
	public String getPrefix() {
	    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/couponDetail.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
		
		try {
			// userId leads without a separator; an AES failure only prints the stack trace.
			sb.append("userId").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(mUserId, "YOUR_AES_KEY_16B"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// couponId and sourceType are written unconditionally and without URL encoding. A null
		// value shows up as text, for example "userId=E&couponId=C&sourceType=null".
		sb.append(PARAMSCHARGESTRING).append("couponId").append(PARAMSEQUALSSTRING).append(mCouponId);
		sb.append(PARAMSCHARGESTRING).append("sourceType").append(PARAMSEQUALSSTRING).append(mSourceType);
		
		String inputStr = sb.toString();
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// Encryption failures are logged, and the returned list stays empty.
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}
}
