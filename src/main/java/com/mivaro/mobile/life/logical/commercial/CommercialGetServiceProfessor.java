/*
 * Fetches the list of services for one tab of a pager and delivers it to a handler as a list of
 * beans. sendRequest posts two arguments through a listener that wraps this object. The response
 * returns in onParseOver, which turns each entry into a bean with empty strings for absent fields
 * and a 120 by 80 image URL. The page number given to the constructor travels in arg1 of the
 * success message, so one handler can serve several pages, each with its own processor. Server
 * failures and parse errors reach the handler as messages with a text.
 */
package com.mivaro.mobile.life.logical.commercial;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.life.SuningLifeHandleMessage;
import com.mivaro.mobile.life.models.commercial.CommercialServiceInfoListBean;
import com.mivaro.mobile.life.request.commercial.CommercialServiceInfoRequest;
import com.mivaro.mobile.life.ui.commercial.commercialdetails.CommercialServiceInfoActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.bridge.DefaultJSONListener;
import com.mivaro.mobile.sdk.network.bridge.HttpListenerAdapter;
import com.mivaro.mobile.sdk.network.parser.IJSONParseOverListener;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 获取商圈服务
 * */
public class CommercialGetServiceProfessor implements IJSONParseOverListener {

    private Handler mHandler;
    private CommercialServiceInfoActivity mCommercialServiceInfoActivity;
    private HttpListenerAdapter mListener;
    private String mErrorCode;
    /**
     * Identifies which pager page asked; it is returned as arg1, on success only.
     */
    private int mViewpagerNum;
    private Context mContext;
    /**
     * Set from the second request argument on each sendRequest.
     */
    private String mServiceTypeId;//服务分类

    public CommercialGetServiceProfessor(CommercialServiceInfoActivity mCommercialServiceInfoActivity, Handler mHandler, int viewpagerNum) {
        this.mCommercialServiceInfoActivity = mCommercialServiceInfoActivity;
        this.mHandler = mHandler;
        this.mViewpagerNum = viewpagerNum;
        mListener = new DefaultJSONListener(this);
    }

    @Override
    public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {
        Message msg = mHandler.obtainMessage();

        // errorCode must be present, because it is read without a containsKey check.
        mErrorCode = jsonParcel.get("errorCode").getString();

        if ("0".equals(mErrorCode)) {
            // Created before the key check, so success always carries a list, which is empty when
            // serviceInfoList is missing or has no entries.
            List<CommercialServiceInfoListBean> mServiceInfoList =
                    new ArrayList<CommercialServiceInfoListBean>();
            if (jsonParcel.containsKey("serviceInfoList")) {
                List<Map<String, JSONDataHolder>> serviceInfoList = jsonParcel.get("serviceInfoList").getList();
                if (serviceInfoList != null && serviceInfoList.size() > 0) {
                    for (int i = 0; i < serviceInfoList.size(); i++) {
                        CommercialServiceInfoListBean mCommercialServiceInfoListBean = new CommercialServiceInfoListBean();
                        mCommercialServiceInfoListBean.serviceInfoId = serviceInfoList.get(i).containsKey("serviceInfoId") ?
                                serviceInfoList.get(i).get("serviceInfoId").getString() : "";
                        mCommercialServiceInfoListBean.serviceInfoName = serviceInfoList.get(i).containsKey("serviceInfoName") ?
                                serviceInfoList.get(i).get("serviceInfoName").getString() : "";
                        // Logs each service name, and below it each price, at error level while
                        // parsing.
                        LogX.e("商铺服务信息名称", mCommercialServiceInfoListBean.serviceInfoName);
                        mCommercialServiceInfoListBean.feature = serviceInfoList.get(i).containsKey("feature") ?
                                serviceInfoList.get(i).get("feature").getString() : "";
                        mCommercialServiceInfoListBean.openDttm = serviceInfoList.get(i).containsKey("openDttm") ?
                                serviceInfoList.get(i).get("openDttm").getString() : "";
                        mCommercialServiceInfoListBean.price = serviceInfoList.get(i).containsKey("price") ?
                                serviceInfoList.get(i).get("price").getString() : "";
                        LogX.e("服务价格", mCommercialServiceInfoListBean.price + "");
                        mCommercialServiceInfoListBean.sex = serviceInfoList.get(i).containsKey("sex") ?
                                serviceInfoList.get(i).get("sex").getString() : "";
                        mCommercialServiceInfoListBean.totalStarNum = serviceInfoList.get(i).containsKey("totalStarNum") ?
                                serviceInfoList.get(i).get("totalStarNum").getString() : "";
                        // mainImgUrl defaults to "" before conversion, so the sizing helper is
                        // called even for entries that have no image.
                        mCommercialServiceInfoListBean.imageUrl = FunctionUtils.getImageUrl_120_80(serviceInfoList.get(i).containsKey("mainImgUrl") ?
                                serviceInfoList.get(i).get("mainImgUrl").getString() : "");
                        mServiceInfoList.add(mCommercialServiceInfoListBean);
                    }
                }
            }


            // Lets the receiver place the list on the matching page; for example, a processor
            // built with viewpagerNum 2 sends arg1 2.
            msg.arg1 = mViewpagerNum;
            msg.obj = mServiceInfoList;
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_SUCCESS;
            mHandler.sendMessage(msg);
        } else {
            msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_FAIL;
            // Failure carries a fixed text and no page number.
            msg.obj = "获取服务信息列表失败......";
            mHandler.sendMessage(msg);

        }
    }

    @Override
    public void onParseError(int errorCode, String why) {
        Message msg = mHandler.obtainMessage();
        msg.what = SuningLifeHandleMessage.MSG_COMMERCIAL_SERVICE_GET_ERROR;
        // The parser's reason goes on as the message object.
        msg.obj = why;
        mHandler.sendMessage(msg);
    }

    @Override
    public void sendRequest(String... params) {
        CommercialServiceInfoRequest mCommercialServiceInfoRequest = new CommercialServiceInfoRequest(mListener);
        // params[1] is both sent and kept, and params[0] comes first in setParams, so callers must
        // pass at least two arguments.
        mServiceTypeId = params[1];
        mCommercialServiceInfoRequest.setParams(params[0], params[1]);
        mCommercialServiceInfoRequest.httpPost();
    }
}
