/*
 * Posts a service comment and reports the outcome to a handler. sendRequest takes seven arguments
 * in order. onParseOver sends either a success code with no object or a failure code with a text,
 * and parse errors forward the parser's reason.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.commercial.CommercialServiceCommentRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 商圈发表服务评论
 *
 */
public class CommercialServiceCommentProcessor implements IJSONParseOverListener {
	private Handler mHandler;

	
	public CommercialServiceCommentProcessor(Handler pHandler) {
		mHandler = pHandler;
	}
	
	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
		String errorCode = jsonParcel.get("errorCode").getString();
	
		Message msg = new Message();
		
		if ("0".equals(errorCode)) {
			msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_SUCCESS;
		} else {
			msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_FAIL;
			// Only the key's presence is checked, not its value; when it is present, the text says
			// a comment was already posted.
			if(jsonParcel.containsKey("IS_SERVICE_INFO_COMMENTED")){
				msg.obj = "已发表过评论";
			}
			else{
				msg.obj = "发表评论失败";
			}
			
		}
		
		mHandler.sendMessage(msg);
	}

	@Override
	public void onParseError(int errorCode, String why) {
		Message msg = new Message();
		msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_SERVICE_COMMENT_ERROR;
		msg.obj = why;
		mHandler.sendMessage(msg);
	}

	@Override
	public void sendRequest(String... params) {
		CommercialServiceCommentRequest request = new CommercialServiceCommentRequest(new DefaultJSONListener(this));
		// All seven arguments, params[0] to params[6], must be present.
		request.setParams(params[0],params[1],params[2],params[3],params[4],params[5],params[6]);
		request.httpPost();
	}
}
