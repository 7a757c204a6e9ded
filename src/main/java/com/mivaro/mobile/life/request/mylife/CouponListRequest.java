/*
 * Builds the POST body for the couponSearch/userCouponList.json action from a user id plus
 * optional type, status and paging values. getPostParams always starts with the AES-encrypted user
 * id. It adds couponType, couponStatus, pageSize and pageNumber only when they are set. It then
 * PBE-encrypts the query and sends the hex text as the single "data" pair.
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
 * Description: 我的优惠卷优惠券列表
 */
public class CouponListRequest extends JSONRequest implements IStrutsAction {

	
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	private String userId;
	private String couponType;
	private String couponStatus;
	private String pageSize;
	private int pageNumber;
	
	public CouponListRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "couponSearch/userCouponList.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();

		try {
			// userId comes first with no leading separator, and each later pair begins with "&",
			// so the query never starts or ends with one. If AES encryption throws, only the stack
			// trace is printed.
			sb.append("userId").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(userId, "YOUR_AES_KEY_16B"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or "" filter is left out; set values are appended without URL encoding.
		if (couponType != null && !couponType.equals("")) {
			sb.append(PARAMSCHARGESTRING).append("couponType").append(PARAMSEQUALSSTRING).append(couponType);
		}
		if (couponStatus != null && !couponStatus.equals("")) {
			sb.append(PARAMSCHARGESTRING).append("couponStatus").append(PARAMSEQUALSSTRING).append(couponStatus);
		}
		if (pageSize != null && !pageSize.equals("")) {
			sb.append(PARAMSCHARGESTRING).append("pageSize").append(PARAMSEQUALSSTRING).append(pageSize);
		}
		// A page number of 0 counts as unset and is omitted. For example, encrypted id E with
		// couponStatus "1", pageSize "10" and pageNumber 2 gives
		// "userId=E&couponStatus=1&pageSize=10&pageNumber=2".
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
	 * The argument order is userId, couponType, couponStatus, pageSize, pageNumber; call this
	 * before getPostParams.
	 */
	public void setParams(String userId, String couponType, String couponStatus, String pageSize, int pageNumber)
	{
		this.userId = userId;
		this.couponType = couponType;
		this.couponStatus = couponStatus;
		this.pageSize = pageSize;
		this.pageNumber = pageNumber;
	}

}
