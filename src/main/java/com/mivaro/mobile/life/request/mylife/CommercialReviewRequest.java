/*
 * Builds the POST body for the store/userComments.json action from a customer number and paging
 * values. setParams stores the three values. getPostParams AES-encrypts the customer number and
 * joins the pairs as "custNum=…&commentPageSize=…&pageNumber=…". It then PBE-encrypts that string
 * and sends its hex form as the single "data" pair.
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
 * Description: 商户点评请求
 */
public class CommercialReviewRequest extends JSONRequest implements IStrutsAction 
{
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	
	private String custNum;
	private String commentPageSize;
	private int pageNumber;
	
	public CommercialReviewRequest(IHttpListener listener) {
		super(listener);
	}

	@Override
	public String getPrefix() {
		    return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "store/userComments.json";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		StringBuffer sb = new StringBuffer();
		try {
			// If AES encryption throws, only the stack trace is printed, and building continues
			// with the paging pairs.
			sb.append("custNum").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(custNum, "YOUR_AES_KEY_16B")).append(PARAMSCHARGESTRING);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Both paging values are written unconditionally and without URL encoding. pageNumber is
		// an int, so an unset page goes out as "pageNumber=0".
		sb.append("commentPageSize").append(PARAMSEQUALSSTRING).append(commentPageSize).append(PARAMSCHARGESTRING);
		sb.append("pageNumber").append(PARAMSEQUALSSTRING).append(pageNumber);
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
	
	/**
	 * Must be called before getPostParams, in the order customer number, page size, page number.
	 */
	public void setParams(String custNum, String commentPageSize, int pageNumber)
	{
		this.custNum = custNum;
		this.commentPageSize = commentPageSize;
		this.pageNumber = pageNumber;
	}

}
