/*
 * Sends a cancel-order request built from three parameters. An errorCode of "0" sends the bare
 * success message MSG_MYLIFE_CANCEL_ORDER_SUC. Any other code is passed through onParseError, so
 * server rejections and parse errors both produce one fail message whose text is "code:message".
 */
package com.mivaro.mobile.life.logical.mylife;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.mylife.CancelOrderRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

public class CancelOrderProcessor implements IJSONParseOverListener {
	private Handler mHandler;

	public CancelOrderProcessor(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		// errorCode must be present in the reply, since it is read without a check.
		if (jsonParcel.get("errorCode").getString().equals("0")) {
			mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_MYLIFE_CANCEL_ORDER_SUC);
		} else {
			// Reuses onParseError so both failure paths share one message format; the code must be
			// readable as an int and errorMsg must be present.
			onParseError(jsonParcel.get("errorCode").getInt(), jsonParcel.get("errorMsg").getString());
		}
	}

	@Override
	public void onParseError(int error, String why) {
		Message msg = mHandler.obtainMessage();
		msg.what = SuningLifeHandleMessage.MSG_MYLIFE_CANCEL_ORDER_FAIL;
		// For example, error 3 with why "timeout" gives obj "3:timeout".
		msg.obj = error + ":" + why;
		mHandler.sendMessage(msg);
	}

	@Override
	public void sendRequest(String... params) {
		CancelOrderRequest request = new CancelOrderRequest(new DefaultJSONListener(this));
		// Requires at least three parameters; they are passed in order and any extras are ignored.
		request.setParams(params[0],params[1],params[2]);
		request.httpPost();
	}
}
