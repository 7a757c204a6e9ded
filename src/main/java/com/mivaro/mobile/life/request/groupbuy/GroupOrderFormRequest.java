/*
 * Builds the encrypted POST body for submitting a group-buy order. The caller stores the order
 * fields with setParams; getPostParams then joins them, together with an AES-encrypted user id
 * taken from the application object, into one parameter string. That string is PBE-encrypted with
 * SN_LIFE_SATL and sent as the single "data" parameter to getPrefix() plus getAction().
 */
package com.mivaro.mobile.life.request.groupbuy;

import android.util.Log;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.utils.AesUtil;
import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.life.utils.SuningNameValuePair;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.helper.UrlParamBuilder;
import com.mivaro.mobile.sdk.network.bridge.IHttpListener;
import com.mivaro.mobile.sdk.network.request.IStrutsAction;
import com.mivaro.mobile.sdk.network.request.JSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 提交订单Request 传入userID, snProID, userName, tuanGouType, saleCount, userName,
 * telephone, innerCard, outCard
 */

public class GroupOrderFormRequest extends JSONRequest implements
		IStrutsAction {
	private final static String paramsEqualsString = "=";
	private final static String paramsChargeString = "&";
	private String mInnerCard;
	private String mOutCard;
	private String mUserId;
	private String mSnProId;
	private String mGroupBuyType;
	private String mTelephone;
	private String mSaleCount;
	private String mUserName;

	public GroupOrderFormRequest(IHttpListener listener) {
		super(listener);
	}

	/**
	 * Only stores the values; nothing is validated or encrypted until getPostParams runs.
	 */
	public void setParams(String groupType, String snProId, String userName,
			String telephone, String userId, String saleCount, String innerCard,
			String outCard) {
		this.mGroupBuyType = groupType;
		this.mSnProId = userId;
		this.mUserName = userName;
		this.mTelephone = telephone;
		this.mSnProId = snProId;
		this.mSaleCount = saleCount;
		this.mInnerCard = innerCard;
		this.mOutCard = outCard;
	}

	@Override
	public String getAction() {
		return "groupbuy/submitOrderInfo.json";
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		UrlParamBuilder orderParamBuilder = new UrlParamBuilder();

		// The user id comes from the application-wide globleUserId, not from a field here. If AES
		// encryption throws, the error is logged and the userId pair is left out of the body.
		try {
			orderParamBuilder.put("userId", AesUtil.encrypt(SuningLifeApplication
					.getInstance().globleUserId, "SN_MOBILE_LIFEAE"));
		} catch (Exception e) {
			LogX.je(this, e);
		}
		orderParamBuilder.put("snProId", mSnProId)
				.put("tuanGouType", mGroupBuyType)
				.put("saleCount", mSaleCount)
				.put("userName", mUserName)
				.put("telephone", mTelephone)
				.put("saleCount", mSaleCount)
				.put("innerCard", mInnerCard)
				.put("outCard", mOutCard);

		// Everything except the user id goes into the string as plain values, so the outer PBE
		// step is what hides them.
		String orderParam = orderParamBuilder.build();
		// Logs only the length of the parameter string, not its content.
		Log.d("orderrequest-------", "" + orderParam.length());
		try {
			byte[] input = orderParam.getBytes();
			// Uses a fixed password string and SN_LIFE_SATL, then turns the bytes into a string
			// with PBECoder.byte2hex for transport.
			byte[] data = PBECoder.encrypt(input, "SN_MO_LF", SN_LIFE_SATL);
			String base64Str = PBECoder.byte2hex(data);

			nvps.add(new SuningNameValuePair("data", base64Str));
		} catch (Exception e) {
			LogX.e(this,e.getMessage());
		}
		return nvps;
	}

}
