/*
 * Sends an add-merchant request and turns the reply into one handler message. The
 * DefaultJSONListener built in the constructor is given this object, so parsed replies come back
 * to onParseOver and failures to onParseError. An errorCode of "0" sends MSG_ADDMERCHANT_SUCCESS.
 * Any other code, or a parse error, sends MSG_ADDMERCHANT_FAIL. Both messages carry a text in obj.
 */
package com.mivaro.mobile.life.logical.more;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.more.AddMerchantRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class AddMerchantProcessor implements IJSONParseOverListener{
	
	private Handler mHandler;
	private HttpListenerAdapter mListener;

	public AddMerchantProcessor(Handler h){
		this.mHandler = h;
		this.mListener = new DefaultJSONListener(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		String mErrorCode = FunctionUtils.getStringInJson(jsonParcel, "errorCode", "");
		String mErrorMsg = FunctionUtils.getStringInJson(jsonParcel, "errorMsg", "");
		Message m;
		// A missing errorCode defaults to "", which is not "0", so a reply without a code is
		// treated as a failure.
		if("0".equals(mErrorCode)){
			// On success a blank errorMsg is replaced by a fixed success text, so the receiver
			// always gets something to show.
			if("".equals(mErrorMsg)){
				mErrorMsg = "添加商铺成功";
			}
			m = mHandler.obtainMessage();
			m.obj = mErrorMsg;
			m.what = SuningLifeHandleMessage.MSG_ADDMERCHANT_SUCCESS;
			mHandler.sendMessage(m);
		}else{
			m = mHandler.obtainMessage();
			m.obj = mErrorMsg;
			// The failure message passes errorMsg as is, which may be "" when the server sent
			// none.
			m.what = SuningLifeHandleMessage.MSG_ADDMERCHANT_FAIL;
			mHandler.sendMessage(m);
		}
	}

	@Override
	public void onParseError(int error, String why) {
		Message mes = mHandler.obtainMessage();
		mes.obj = why;
		mes.what = SuningLifeHandleMessage.MSG_ADDMERCHANT_FAIL;
		mHandler.sendMessage(mes);
	}

	@Override
	public void sendRequest(String... params) {
		AddMerchantRequest request = new AddMerchantRequest(this.mListener);
		request.setParams(params);
		request.httpPost();
	}
	
	
}
