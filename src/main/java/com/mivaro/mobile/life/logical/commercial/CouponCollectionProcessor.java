/*
 * Adds a coupon to a user's favourites: sendRequest posts couponId and userId from params 0 and 1,
 * and onParseOver forwards the server's errorMsg to the Handler as the message text. One listener
 * is made in the constructor and reused by every request from this instance.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.commercial.CouponCollectionRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class CouponCollectionProcessor implements IJSONParseOverListener {
	
	private HttpListenerAdapter	mListener;
	private Handler mHandler;

	public CouponCollectionProcessor(Handler handler) {
		mHandler = handler;
		mListener = new DefaultJSONListener(this);
	}

	@Override
	public void sendRequest(String... params) {
		String couponId = params[0];
		String userId = params[1];
		CouponCollectionRequest request = new CouponCollectionRequest(mListener);
		request.setParams(couponId,userId);
		request.httpPost();
		
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> resultData) {
		// errorMsg is read on every response. Code "0" posts 1539; any other code posts 1540.
		String errCode = resultData.get("errorCode").getString();
		String msg = resultData.get("errorMsg").getString();
		
		if ("0".equals(errCode)) {
			Message message = mHandler.obtainMessage();
			// An empty success text becomes "收藏成功" (collected successfully); a null one is passed
			// on unchanged.
			if("".equals(msg))
				msg = "收藏成功";
			message.obj = msg;
			message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_SUCCESS;
			mHandler.sendMessage(message);
		}else{
			Message message = mHandler.obtainMessage();
			// On failure the server text is passed as is, with no default.
			message.obj = msg;
			message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_FAIL;
			mHandler.sendMessage(message);
		}
		
	}

	@Override
	public void onParseError(int errCode, String exceptionMsg) {
		// A parse failure uses the same fail code as a server rejection, so the receiver gets the
		// exception text in place of a server message.
		Message message = mHandler.obtainMessage();
		message.obj = exceptionMsg;
		message.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COUPONDETAIL_COLLECTION_FAIL;
		mHandler.sendMessage(message);
    }

}
