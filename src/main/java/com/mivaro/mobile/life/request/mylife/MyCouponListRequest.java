/*
 * Builds the POST body for the groupbuy/myCouponList.json action from a user id, an optional
 * status and paging values. getPostParams writes the AES-encrypted user id first, then
 * couponStatus, pageSize and pageNumber only when they are set. It then PBE-encrypts the query and
 * sends its hex text as the single "data" pair.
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
 * Description: 我的优惠卷团购商品列表
 */
public class MyCouponListRequest extends JSONRequest implements IStrutsAction {

	
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	private String userId;
	private String couponStatus;
	private String pageSize;
	private int pageNumber;
	
	public MyCouponListRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/myCouponList.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();

		try {
			// userId has no leading separator, and every later pair begins with "&". If AES
			// encryption throws, only the stack trace is printed.
			sb.append("userId").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(userId, "YOUR_AES_KEY_16B"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null or "" leaves the pair out; set values are appended without URL encoding.
		if (couponStatus != null && !couponStatus.equals("")) {
			sb.append(PARAMSCHARGESTRING).append("couponStatus").append(PARAMSEQUALSSTRING).append(couponStatus);
		}
		if (pageSize != null && !pageSize.equals("")) {
			sb.append(PARAMSCHARGESTRING).append("pageSize").append(PARAMSEQUALSSTRING).append(pageSize);
		}
		// Zero counts as no page number. For example, encrypted id E with pageSize "20" and
		// pageNumber 0 gives "userId=E&pageSize=20".
		if (pageNumber != 0) {
			sb.append(PARAMSCHARGESTRING).append("pageNumber").append(PARAMSEQUALSSTRING).append(pageNumber);
		}
		String inputStr = sb.toString();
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
	
	/**
	 * The argument order is userId, couponStatus, pageSize, pageNumber; call this before
	 * getPostParams.
	 */
	public void setParams(String userId, String couponStatus, String pageSize, int pageNumber)
	{
		this.userId = userId;
		this.couponStatus = couponStatus;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

}
