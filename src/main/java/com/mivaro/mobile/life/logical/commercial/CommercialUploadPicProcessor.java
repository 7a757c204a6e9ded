/*
 * Sends a shop picture upload built from two parameters and reports the outcome to the Handler
 * through three codes: success with no obj, fail with the server's errorMsg as obj, and error with
 * the parse failure reason as obj.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.request.commercial.CommercialUploadPicRequest;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.Map;

/**
 * Description: 上传店铺图片Processor
 *
 */
public class CommercialUploadPicProcessor implements IJSONParseOverListener {

    private Handler mHandler;

    public CommercialUploadPicProcessor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> resultData) {
        String errorCode = resultData.get("errorCode").getString();
        // A plain new Message rather than obtainMessage; sendMessage sets its target to mHandler.
        Message msg = new Message();
        if ("0".equals(errorCode)) {
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_SUCCESS;
        } else {
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_FAIL;
            msg.obj = resultData.get("errorMsg").getString();
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public void onParseError(int errorCode, String reason) {
        Message msg = new Message();
        msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_UPLOAD_PIC_ERROR;
        msg.obj = reason;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... string) {
        CommercialUploadPicRequest cup = new CommercialUploadPicRequest(new DefaultJSONListener(this));
        // Only the first two parameters are sent; fewer than two throws
        // ArrayIndexOutOfBoundsException before anything is posted.
        cup.setParams(string[0],string[1]);
        cup.httpPost();
    }

}
