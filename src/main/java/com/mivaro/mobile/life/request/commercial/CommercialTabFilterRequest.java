/*
 * Builds the store filter request. The caller gives a listener to the constructor and a city ID to
 * setParams. getPostParams then writes the text cityId=<id>, PBE-encrypts it with the inherited
 * SN_LIFE_SATL and sends its hex form as the only pair, named data. The request URL is the
 * configured HTTP prefix followed by the action path.
 */
package com.mivaro.mobile.life.request.commercial;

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
 * 商圈筛选
 * 
 */
public class CommercialTabFilterRequest extends JSONRequest implements IStrutsAction{
	
	/**
	 * 城市ID
	 */
	
	private String mCityId;	

	private static final String paramsEqualsString = "=";
	
	public CommercialTabFilterRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "store/fetchFilters.json";
	}
	
	/**
	 * Call this before getPostParams; otherwise appending the null field writes the literal text
	 * null, giving cityId=null.
	 */
	public void setParams(String cityId) {
		this.mCityId = cityId;
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
			try {				
				sb.append("cityId").append(paramsEqualsString).append(mCityId);				
			} catch (Exception e) {
				    e.printStackTrace();
			}
			String inputStr = sb.toString();
			// Logs a GET-style URL with the plain body, although the body itself is sent
			// encrypted.
			LogX.d("search", "URL: " + getPrefix() + getAction() + "?" + inputStr);
			try {
				byte[] input = inputStr.getBytes();
				byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL);
				String hex = PBECoder.byte2hex(data);
				nvps.add(new SuningNameValuePair("data", hex));
			} catch (Exception e) {
				// If encryption fails, the error is logged and an empty list is returned, so the
				// request goes out with no data pair.
				LogX.e(this, e.getMessage());
			}
		sb.setLength(0);
		return nvps;
	}

}
