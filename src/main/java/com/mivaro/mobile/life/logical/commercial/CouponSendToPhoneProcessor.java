/*
 * Sends a coupon to a mobile number: sendRequest passes couponId, mobileNo and userId from params
 * 0 to 2, in that order, and onParseOver hands the server's errorMsg to the Handler as the message
 * text. The listener is built once in the constructor and shared by all requests from this
 * instance.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.commercial.CouponSendToPhoneRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class CouponSendToPhoneProcessor implements IJSONParseOverListener {
	private HttpListenerAdapter	mListener;
	private Handler mHandler;

	public CouponSendToPhoneProcessor(Handler handler) {
		mHandler = handler;
		mListener = new DefaultJSONListener(this);
	}

	@Override
	public void sendRequest(String... string) {
		String couponId = string[0];
		String mobileNo = string[1];
		String userId = string[2];
		CouponSendToPhoneRequest request = new CouponSendToPhoneRequest(mListener);
		request.setParams(couponId,mobileNo,userId);
		request.httpPost();
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> resultData) {
		// errorMsg is read even on success. Code "0" posts 1537; any other code posts 1538.
		String errCode = resultData.get("errorCode").getString();
		String msg = resultData.get("errorMsg").getString();
		
		if("0".equals(errCode)){
			Message message = mHandler.obtainMessage();
			// An empty text on success becomes "发送成功" (sent successfully); a failure keeps the
			// server text, even if empty.
			if("".equals(msg))
				msg = "发送成功";
			message.obj = msg;
			message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_SUCCESS;
			mHandler.sendMessage(message);
		}else{
			Message message = mHandler.obtainMessage();
			message.obj = msg;
			message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_FAIL;
			mHandler.sendMessage(message);
		}
		
	}

	@Override
	public void onParseError(int errCode, String exceptionMsg) {
		// A parse failure reuses the send-to-phone fail code, carrying the exception text where a
		// server message would be.
		Message message = mHandler.obtainMessage();
		message.obj = exceptionMsg;
		message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_SENDTOPHONE_FAIL;
		mHandler.sendMessage(message);
	}
}
