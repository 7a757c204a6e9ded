/*
 * Builds the POST body for the groupbuy/cancelOrder.json action. getPostParams first AES-encrypts
 * the user id, combines it with the order id and group-buy type through UrlParamBuilder,
 * PBE-encrypts the built string and sends its hex form as the single "data" pair. The user id is
 * therefore encrypted twice: once alone and once inside the whole body.
 */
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

public class CancelOrderRequest extends JSONRequest implements IStrutsAction {
	private String orderId;
	private String userId;
	private String tuanGouType;

	/**
	 * The argument order is userId, orderId, tuanGouType; these values must be set before
	 * getPostParams runs.
	 */
	public void setParams(String userId, String orderId, String tuanGouType) {
		this.orderId = orderId;
		this.userId = userId;
		this.tuanGouType = tuanGouType;
	}

	public CancelOrderRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
	    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/cancelOrder.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		byte[] input;
		String aesUserId;
		try {
			aesUserId = AesUtil.encrypt(userId,
					"YOUR_AES_KEY_16B");
		} catch (Exception e) {
			// Encryption failures are rethrown as IllegalArgumentException rather than logged, so
			// they reach the caller of getPostParams instead of producing an empty list.
			throw new IllegalArgumentException(e);
		}

		input = new UrlParamBuilder().put("userId", aesUserId)
				.put("orderId", orderId).put("tuanGouType", tuanGouType)
				.build().getBytes();

		byte[] bs;
		try {
			bs = PBECoder.encrypt(input, "PBE_PASS", SN_LIFE_SATL);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		// The PBE output is hex-encoded so the binary ciphertext can travel as an ordinary form
		// value.
		String hex = PBECoder.byte2hex(bs);
		nvps.add(new SuningNameValuePair("data", hex));
		return nvps;
	}
}
