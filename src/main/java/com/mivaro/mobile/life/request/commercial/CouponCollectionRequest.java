/*
 * Builds the request that collects a coupon for a user. setParams stores the coupon ID and user
 * ID. getPostParams forms couponId=<id>&userId=<aes>, where the user ID is first AES-encrypted on
 * its own. It then PBE-encrypts the whole string and sends its hex form as the single data pair.
 */
package com.mivaro.mobile.life.request.commercial;

import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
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
 * 领取优惠卷
 * 
 */
public class CouponCollectionRequest extends JSONRequest implements IStrutsAction {

	private String couponId;
	private String userId;

	private final String paramsChargeString = "&";
	private final String paramsEqualsString = "=";

	public CouponCollectionRequest(IHttpListener listener) {
		super(listener);
	}

	public void setParams(String couponId, String userId) {
		this.couponId = couponId;
		this.userId = userId;
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "couponSearch/collectCoupon.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();

		// couponId must be set before this call, because trim() on a null ID throws a
		// NullPointerException that nothing here catches.
		sb.append("couponId").append(paramsEqualsString).append(couponId.trim()).append(paramsChargeString);
		try {
			sb.append("userId").append(paramsEqualsString).append(AesUtil.encrypt(userId, "<AES_KEY>")); // 用户ID
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String dataStr = sb.toString();
		try {
			byte[] input = dataStr.getBytes(); // 转换成字节去获取加密数据
			byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL); // 获取加密数据
			String hex = FunctionUtils.byte2hex(data); // 字节转换成16进制数据
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// If PBE encryption or hex conversion fails, the error is logged and an empty list is
			// returned, so no data pair is sent.
			LogX.e(this, e.getMessage());
		}
		return nvps;
	}
}
