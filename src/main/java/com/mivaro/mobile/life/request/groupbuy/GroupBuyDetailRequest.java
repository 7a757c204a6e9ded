/*
 * Builds the group-buy detail request. setParams stores a type and a product ID. getPostParams
 * writes them as tuanGouType=<type>&snProId=<id>, PBE-encrypts the text and sends its hex form as
 * the single data pair. The plain form is logged first.
 */
package com.mivaro.mobile.life.request.groupbuy;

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

public class GroupBuyDetailRequest extends JSONRequest implements IStrutsAction {
	
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	
	private String mGroupBuyType;
	private String mGroupBuyId;
	
	public GroupBuyDetailRequest(IHttpListener listener) {
		super(listener);
	}
	
	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/goodsDetail.json";
	}
	

	@Override	
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
		// Both pairs are always written, so a null from setParams appears as the text null rather
		// than being left out.
		sb.append("tuanGouType").append(PARAMSEQUALSSTRING).append(mGroupBuyType).append(PARAMSCHARGESTRING);
		sb.append("snProId").append(PARAMSEQUALSSTRING).append(mGroupBuyId);
		String inputStr = sb.toString();
		LogX.d("search", getPrefix() + getAction() + "?" + inputStr);
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nvps.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// If encryption or hex conversion fails, the error is logged and an empty list is
			// returned, so the request carries no data pair.
			LogX.e(this, e.getMessage());
		}
		sb.setLength(0);
		return nvps;
	}

	/**
	 * The first argument is sent as tuanGouType and the second as snProId; swapping them sends
	 * each value under the other key.
	 */
	public void setParams(String type, String id) {
		this.mGroupBuyType = type;
		this.mGroupBuyId = id;
	}

}
