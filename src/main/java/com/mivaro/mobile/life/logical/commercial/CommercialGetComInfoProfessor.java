/*
 * Loads a shop's comment list and posts it to the Handler as a List of CommercialCommentBean, or
 * posts a FAIL message. The DefaultJSONListener is built once in the constructor and reused by
 * every sendRequest, so each reply is parsed and handed back to onParseOver or onParseError on
 * this object. Every comment field is optional and falls back to "", except the avatar URL, which
 * is set only when the reply has one. errorCode, branchId and totalDataCount from the latest reply
 * are stored in fields, and each new reply overwrites them.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialCommentBean;
import com.mivaro.mobile.life.request.commercial.CommercialGetComInfoRequest;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialCommentActivity;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CommercialGetComInfoRequest请求业务实现
 */
public class CommercialGetComInfoProfessor implements IJSONParseOverListener {
    private Handler mHandler;
    private CommercialCommentActivity mCommercialCommentActivity;
    private HttpListenerAdapter mListener;
    /**
     * Holds the errorCode of the most recent reply.
     */
    private String mErrorCode;
    private String mBranchId;
    private String mTotalDataCount;

    public CommercialGetComInfoProfessor(Handler handler,
            CommercialCommentActivity commercialCommentActivity) {
        this.mHandler = handler;
        mListener = new DefaultJSONListener(this);
        this.mCommercialCommentActivity = commercialCommentActivity;

    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        Message msg = mHandler.obtainMessage();
        mErrorCode = jsonParcel.get("errorCode").getString();
        if ("0".equals(mErrorCode)) {// 0 代表获取消息成功
            // Both branchId and totalDataCount become "" when the reply omits them; they are kept
            // in fields, not in the posted message.
            mBranchId = jsonParcel.containsKey("branchId") ? jsonParcel
                    .get("branchId").getString() : "";
            mTotalDataCount = jsonParcel.containsKey("totalDataCount") ? jsonParcel
                    .get("totalDataCount").getString() : "";
            List<CommercialCommentBean> mCommentList = new ArrayList<CommercialCommentBean>();
            // A missing, null or empty commentList still posts SUCCESS, with an empty list.
            if (jsonParcel.containsKey("commentList")) {
                List<Map<String, JSONDataHolder>> commentMapList = jsonParcel
                        .get("commentList").getList();
                if (commentMapList != null && commentMapList.size() > 0) {
                    for (int i = 0; i < commentMapList.size(); i++) {
                        CommercialCommentBean mCommercialCommentBean = new CommercialCommentBean();
                        mCommercialCommentBean.commentId = commentMapList.get(i)
                                .containsKey("commentId") ? commentMapList
                                .get(i).get("commentId").getString() : "";
                        LogX.e("评论ID", mCommercialCommentBean.commentId + "");
                        mCommercialCommentBean.suningUserId = commentMapList
                                .get(i).containsKey("suningUserId") ? commentMapList
                                .get(i).get("suningUserId").getString() : "";
                        mCommercialCommentBean.userNickName = commentMapList
                                .get(i).containsKey("userNickName") ? commentMapList
                                .get(i).get("userNickName").getString() : "";
                        String url = null;
                        // The reply key is spelled userAvatarurl with a lowercase "url", unlike
                        // the bean field userAvatarUrl.
                        if (commentMapList.get(i).containsKey("userAvatarurl")) {
                            url = commentMapList.get(i).get("userAvatarurl")
                                    .getString();
                        }
                        LogX.e("debug", url
                                + "    --------------------------------            dmksdn ");
                        if (url != null) {
                            String urlBefore = "http://img.example/imgs";
                            mCommercialCommentBean.userAvatarUrl = urlBefore
                                    + url + "_120_80";
                            LogX.e("debug", mCommercialCommentBean.userAvatarUrl);
                        }
                        mCommercialCommentBean.topFlag = commentMapList.get(i)
                                .containsKey("topFlag") ? commentMapList.get(i)
                                .get("topFlag").getString() : "";
                        LogX.e("TopFlag", mCommercialCommentBean.topFlag + "");
                        mCommercialCommentBean.comtContent = commentMapList
                                .get(i).containsKey("comtContent") ? commentMapList
                                .get(i).get("comtContent").getString() : "";
                        mCommercialCommentBean.averageCost = commentMapList
                                .get(i).containsKey("averageCost") ? commentMapList
                                .get(i).get("averageCost").getString() : "";
                        // getMapValueByKey does the same containsKey-or-"" check as the inline
                        // ternaries above.
                        mCommercialCommentBean.totalStarNum = getMapValueByKey(
                                commentMapList.get(i), "totalStarNum");
                        // The reply key comtDimnCont is stored into the field comDimnCont.
                        mCommercialCommentBean.comDimnCont = commentMapList
                                .get(i).containsKey("comtDimnCont") ? commentMapList
                                .get(i).get("comtDimnCont").getString() : "";
                        mCommercialCommentBean.commentDttm = getMapValueByKey(
                                commentMapList.get(i), "commentDttm");
                        mCommentList.add(mCommercialCommentBean);
                    }
                }
            }
            msg.obj = mCommentList;
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COMMENT_GET_SUCCESS;
            mHandler.sendMessage(msg);
        } else {
            // FAIL carries no obj, so the receiver cannot tell a server error from a parse error.
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_COMMENT_GET_FAIL;
            mHandler.sendMessage(msg);
        }

    }

    public String getMapValueByKey(Map<String, JSONDataHolder> map, String key) {
        // Returns "" only when the key is absent; a present key returns whatever getString gives.
        return map.containsKey(key) ? map.get(key).getString() : "";
    }

    /**
     * Parse errors post 1282 with no obj, the same as a non-zero errorCode.
     */
    @Override
    public void onParseError(int errorCode, String why) {
        mHandler.sendEmptyMessage(SuningLifeHandleMessage.MSG_COMMERCIAL_COMMENT_GET_FAIL);
    }

    @Override
    public void sendRequest(String... params) {
        // Any params are ignored; the request is sent with the shared listener and no caller data.
        CommercialGetComInfoRequest cdRequest = new CommercialGetComInfoRequest(
                mListener);
        cdRequest.httpPost();

    }

}
