/*
 * Posts a new shop comment and reports the result to the Handler as exactly one of three messages.
 * A reply with errorCode "0" gives SUCCESS. Any other code gives FAIL, carrying the server's
 * errorMsg. A parse failure gives ERROR, carrying the parser's reason.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.commercial.AddCommercialCommentRequest;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * 商铺评论添加逻辑处理类
 */
public class AddCommercialCommentProcessor implements IJSONParseOverListener {
	private Handler mHandler;


	public AddCommercialCommentProcessor(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {

		String errorCode = jsonParcel.get("errorCode").getString();
		Message msg = new Message();
		if ("0".equals(errorCode)) {
			msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_SUCCESS;
		}else{
			msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_FAIL;
			// If the reply has no errorMsg, a default "failed to post comment" text is used, so
			// obj is always set on FAIL.
			msg.obj=FunctionUtils.getStringInJson(jsonParcel,"errorMsg","发表评论失败");
		}
		
		mHandler.sendMessage(msg);
	}


	@Override
	public void onParseError(int errorCode, String why) {
		Message msg = new Message();
		msg.what=SuningLifeHandleMessage.MSG_COMMERCIAL_ADD_COMMERCIAL_COMMENT_ERROR;
		// The reason text from the parser is passed unchanged as obj.
		msg.obj=why;
		mHandler.sendMessage(msg);
	}

	@Override
	public void sendRequest(String... params) {
		AddCommercialCommentRequest cacRequest=new AddCommercialCommentRequest(new DefaultJSONListener(this));
		// The caller must pass at least seven strings, otherwise ArrayIndexOutOfBoundsException is
		// thrown; they go to setParams in the same order.
		cacRequest.setParams(params[0],params[1],params[2],params[3],params[4],params[5],params[6]);
		cacRequest.httpPost();
	}

}
