/*
 * Builds the payment request for a group-buy order, sent to the paymentByEpp action. getPostParams
 * forms orderNo=<no>&userId=<aes>&accountNo=<no>. It takes the order number from setParams, but
 * reads the user ID and account number from the application instance at send time. The text is
 * then PBE-encrypted and its hex form is sent as the single data pair.
 */
package com.mivaro.mobile.life.request.groupbuy;

import android.util.Log;

import com.mivaro.mobile.life.SuningLifeApplication;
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

public class EppWapRequest extends JSONRequest implements IStrutsAction {
	
	private static final String PARAMSCHARGESTRING = "&";
	private static final String PARAMSEQUALSSTRING = "=";
	
	private String mOrderNo;
	private String mUserId;
	private String mAccountNo;
	
	public EppWapRequest(IHttpListener listener) {
		super(listener);
	}
	
	@Override
	public String getPrefix() {
		return SuningLifeConfig.getInstance().httpPrefix;
	}

	@Override
	public String getAction() {
		return "groupbuy/paymentByEpp.json";
	}
	

	@Override	
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("orderNo").append(PARAMSEQUALSSTRING).append(mOrderNo).append(PARAMSCHARGESTRING);
		try {
			// The user ID comes from the application's globleUserId and is AES-encrypted on its
			// own. If that throws, userId= is already written but the trailing & is not, so the
			// body runs on as orderNo=7&userId=accountNo=....
			stringBuffer.append("userId").append(PARAMSEQUALSSTRING).append(AesUtil.encrypt(SuningLifeApplication.getInstance().globleUserId, "<AES_KEY>")).append(PARAMSCHARGESTRING);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// accountNo is the last pair, so it carries no trailing &.
		stringBuffer.append("accountNo").append(PARAMSEQUALSSTRING).append(SuningLifeApplication.getInstance().accountNo);//账户Id
		String inputStr = stringBuffer.toString();
		// Only the length of the plain body is logged here, not its content.
		Log.d("epprequest---------", "" + inputStr.length());
		try {
			byte[] input = inputStr.getBytes();
			byte[] data = PBECoder.encrypt(input, "<PBE_PASSWORD>", SN_LIFE_SATL);
			String hex = PBECoder.byte2hex(data);
			nameValuePairs.add(new SuningNameValuePair("data", hex));
		} catch (Exception e) {
			// On encryption failure the error is logged and the returned list stays empty.
			LogX.e(this, e.getMessage());
		}
		stringBuffer.setLength(0);
		return nameValuePairs;
	}

	/**
	 * Call this before getPostParams; an unset order number is sent as orderNo=null.
	 */
	public void setParams(String orderNo, String userId, String accountNo) {
		this.mOrderNo = orderNo;
		this.mUserId = userId;
		this.mAccountNo = accountNo;
	}

}
